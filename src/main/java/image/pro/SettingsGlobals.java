/*
 * Saves small groups of key/value strings, one private app file per settings category, and copies
 * the app's shared static state (filter choices, favorites, trending data, rating and search
 * counters) to and from those files. writeSettings flattens a map into one string using the two
 * separators and encodes newlines; readSettings reverses that and returns an empty map when the
 * file is missing or unreadable. Each typed save/read pair uses fixed key names, so a key must be
 * spelled the same on both sides, and missing keys fall back to defaults.
 */
package image.pro;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class SettingsGlobals {
	/**
	 * Stands in for "\n" inside values, because readSettings joins file lines without their line
	 * breaks. It is also used as a regex both ways; it holds no regex special characters, so it
	 * matches literally.
	 */
	static public final String EOL_replacement = "_~EOL~_";
	/**
	 * Each constant names its own file, "settingsdata." followed by the constant name, so renaming
	 * a constant means data saved under the old name is no longer read.
	 */
	public enum SettingsCategory {
		FILTERING,
		FAVORITES,
		TRENDING_TIME_STAMP,
		TRENDING_KEYWORDS,
		RATING_PARAMETERS,
		SEARCH_COUNTER,
	}

	/**
	 * Both separators are passed to String.split as regular expressions, so neither a key nor a
	 * value may contain them, or readSettings will drop or break that record.
	 */
	static public String fieldSeparator = "-:#:-";
	static public String recordSeparator = "#~!~#";

	/**
	 * Writes the whole map as key, fieldSeparator, value records joined by recordSeparator,
	 * replacing the file's previous contents; e.g. {startCount=3} becomes "startCount-:#:-3".
	 * Returns false if opening or writing the file fails, while a null value throws before the
	 * file is opened. Map order does not matter, because readSettings rebuilds a map.
	 */
	public static boolean writeSettings(SettingsCategory category, HashMap<String, String>settings, Context context) {
		boolean writeSucceeded = true;
		
		String[] keys = settings.keySet().toArray(new String[settings.keySet().size()]);
		String settingsString = "";  // accumulate the string here and write it to file
		for (int i=0; i<keys.length; i++) {
			String key = keys[i];
			String value = settings.get(key);
			value = value.replaceAll("\n", EOL_replacement);
			if (settingsString.length() != 0) settingsString += recordSeparator;
			settingsString += key + fieldSeparator + value;
		}
		
		try {
			Context applicationContext = context.getApplicationContext();
			String settingsFileName = "settingsdata." + category;
			FileOutputStream fos = applicationContext.openFileOutput(settingsFileName, Context.MODE_PRIVATE);
			try {
				// getBytes uses the platform default charset, matching the InputStreamReader in
				// readSettings.
				byte[] fileBytes = settingsString.getBytes();
				fos.write(fileBytes);
			} finally {
				fos.close();
			}
		}
		catch (Exception e) {
			writeSucceeded = false;
		}
		
		return writeSucceeded;
	}

	/**
	 * Reads the category's file back into a map. Records that do not split into exactly two fields
	 * are skipped, including any value that was written empty, since "key-:#:-" splits to just
	 * "key". A missing or unreadable file yields an empty map rather than null.
	 */
	public static HashMap<String, String> readSettings(SettingsCategory category, Context context) {
		HashMap<String, String> settings = new HashMap<String, String>();
		
		StringBuilder settingsString = new StringBuilder();
		try {
			Context applicationContext = context.getApplicationContext();
			String settingsFileName = "settingsdata." + category;
			FileInputStream fis = applicationContext.openFileInput(settingsFileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String buff = "";
			try {
				while ((buff = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, so the only newlines that come back are
					// those encoded as EOL_replacement.
					settingsString.append(buff);
				}
			} finally {
				fis.close();
			}
			
			String[] records = settingsString.toString().split(recordSeparator);
			for (String record : records) {
				String[] parts = record.split(fieldSeparator);
				if (parts.length == 2) {
					String key = parts[0];
					String value = parts[1];
					value = value.replaceAll(EOL_replacement, "\n");
					settings.put(key, value);
				}
			}
		}
		catch (Exception e) {
		}
		return settings;
	}
	
	/**
	 * Saves the shared filter string as the single record of the FILTERING file.
	 */
	public static void saveFilteringOptions(Context context) {
		SettingsGlobals.writeSettings(SettingsCategory.FILTERING, new HashMap<String, String>() {{
			put("filteringOptions", Globals.filteringOptions);
		}}, context);
	}
	
	/**
	 * When the file has no filteringOptions record, a preset with large size and strict filtering
	 * is used instead.
	 */
	public static void readFilteringOptions(Context context) {
		HashMap<String, String> settingsFiltering = SettingsGlobals.readSettings(SettingsCategory.FILTERING, context);
		Globals.filteringOptions = settingsFiltering.containsKey("filteringOptions") ? settingsFiltering.get("filteringOptions") : "size=imagesize-large~shape=~color=~style=~people=~filter=strict"; 
	}
	
	public static void saveFavorites(Context context) {
		SettingsGlobals.writeSettings(SettingsCategory.FAVORITES, Globals.favorites, context);
	}
	
	/**
	 * Clears and refills the existing favorites map in place, so anything holding that map sees
	 * the loaded entries.
	 */
	public static void readFavorites(Context context) {
		Globals.favorites.clear();
		HashMap<String, String> settingsFavorites = SettingsGlobals.readSettings(SettingsCategory.FAVORITES, context);
		for (String imageFileName : settingsFavorites.keySet()) {
			Globals.favorites.put(imageFileName, settingsFavorites.get(imageFileName));
		}
	}
	
	/**
	 * Stored as decimal text; readLastUpdateTimeStamp returns -1 when it is missing or not a valid
	 * long.
	 */
	public static void setLastUpdateTimeStamp(Context context, long timeStamp) {
		SettingsGlobals.writeSettings(SettingsCategory.TRENDING_TIME_STAMP, new HashMap<String, String>() {{
				put("trendingTimeStamp", Long.toString(timeStamp));
		}}, context);
	}
	
	public static long readLastUpdateTimeStamp(Context context) {
		HashMap<String, String> settingsTrending = SettingsGlobals.readSettings(SettingsCategory.TRENDING_TIME_STAMP, context);
		if (settingsTrending.containsKey("trendingTimeStamp")) {
			try {
				return Long.parseLong(settingsTrending.get("trendingTimeStamp"));
			} catch (Exception e) {}
		}
		return -1;
	}

	/**
	 * An empty keyword string is not read back as a record, but readTrendingKeywords returns ""
	 * for a missing key anyway.
	 */
	public static void writeTrendingKeywords(Context context, String keywords) {
		SettingsGlobals.writeSettings(SettingsCategory.TRENDING_KEYWORDS, new HashMap<String, String>() {{
				put("trendingKeywords", keywords);
		}}, context);
	}

	public static String readTrendingKeywords(Context context) {
		HashMap<String, String> settingsTrending = SettingsGlobals.readSettings(SettingsCategory.TRENDING_KEYWORDS, context);
		if (settingsTrending.containsKey("trendingKeywords")) {
			return settingsTrending.get("trendingKeywords");
		} else return "";
	}

	/**
	 * Key names must match readRatingParameters exactly, including the spelling "lastMiliSecond".
	 */
	public static void saveRatingParameters(Context context) {
		HashMap<String, String> settingsRating = new HashMap<String, String>();
		settingsRating.put("startCount", Integer.toString(MainActivity.startCount));
		settingsRating.put("lastRatingType", Integer.toString(MainActivity.lastRatingType));
		settingsRating.put("lastRatingVersion", Integer.toString(MainActivity.lastRatingVersion));
		settingsRating.put("lastMiliSecond", Long.toString(MainActivity.lastMilliSecond));
		
		SettingsGlobals.writeSettings(SettingsCategory.RATING_PARAMETERS, settingsRating, context);
	}

	/**
	 * Missing keys default to 0, while a present but non-numeric value makes parseInt or parseLong
	 * throw out of this method.
	 */
	public static void readRatingParameters(Context context) {
		HashMap<String, String> ratingSettings = SettingsGlobals.readSettings(SettingsCategory.RATING_PARAMETERS, context);
		
		MainActivity.startCount = ratingSettings.containsKey("startCount") ? Integer.parseInt(ratingSettings.get("startCount")) : 0;
		MainActivity.lastRatingType = ratingSettings.containsKey("lastRatingType") ? Integer.parseInt(ratingSettings.get("lastRatingType")) : 0;
		MainActivity.lastRatingVersion = ratingSettings.containsKey("lastRatingVersion") ? Integer.parseInt(ratingSettings.get("lastRatingVersion")) : 0;
		MainActivity.lastMilliSecond = ratingSettings.containsKey("lastMiliSecond") ? Long.parseLong(ratingSettings.get("lastMiliSecond")) : 0;

	}

	/**
	 * Both counters go into one SEARCH_COUNTER file, replacing whatever it held.
	 */
	public static void saveSearchCounter(Context context) {
		HashMap<String, String> savedValues = new HashMap<String, String>();
		
		savedValues.put("searchCounter", Integer.toString(Globals.searchCounter));
		savedValues.put("zoomableCounter", Integer.toString(Globals.zoomableCounter));
		
		SettingsGlobals.writeSettings(SettingsCategory.SEARCH_COUNTER, savedValues, context);
	}

	/**
	 * Each counter becomes 0 when its key is missing; a non-numeric stored value throws
	 * NumberFormatException.
	 */
	public static void readSearchCounter(Context context) {
		HashMap<String, String> savedValues = SettingsGlobals.readSettings(SettingsCategory.SEARCH_COUNTER, context);
		
		Globals.searchCounter = (savedValues.containsKey("searchCounter") ? Integer.parseInt(savedValues.get("searchCounter")) : 0);
		Globals.zoomableCounter = (savedValues.containsKey("zoomableCounter") ? Integer.parseInt(savedValues.get("zoomableCounter")) : 0);
	}
}
