/*
 * Shows the start screen: a scrollable category list read from a raw text resource, a search box,
 * and buttons for favorites, trending, settings, sharing and extra apps. Every search path writes
 * the query and the favorites flag into Globals and then starts Results, while the trending screen
 * sends its choice back as a text code handled in onActivityResult. Each start reschedules a
 * reminder alarm a day ahead, and each resume counts spaced-out opens to decide when to show a
 * rating prompt, whose state lives in static fields saved by SettingsGlobals and shared with
 * RatingView.
 */
package image.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;

public class MainActivity extends Activity {

	public ArrayList<String> category = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// install a default cookie manager that accepts all cookies
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

		// Other code reads this scale factor from Globals, so it must be set here before any
		// screen that uses it is opened.
		Globals.density = this.getResources().getDisplayMetrics().density;

		// read categories from resource and display them in a ListView
		displayCategoryList();

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Cochin-LT-Bold-Italic.ttf");
		((TextView) findViewById(R.id.mainTitle)).setTypeface(type, Typeface.BOLD);
		// The title resource replaces the layout's text only when it is not empty.
		String appTitle = getResources().getString(R.string.app_title);
		if (appTitle.length() > 0)
			((TextView) findViewById(R.id.mainTitle)).setText(appTitle);
		
		String searchTerm = getResources().getString(R.string.search_keyword);
		// A keyword longer than one character becomes the search hint with each word capitalized,
		// e.g. "car wallpapers" gives "Car Wallpapers Search"; otherwise the layout's hint stays.
		if (searchTerm.length() > 1) {
			searchTerm = WordUtils.capitalize(searchTerm) + " Search";
			((EditText) findViewById(R.id.searchQueryInput)).setHint(searchTerm);
		}
		
		// Stored filtering options, favorites and the search counter are read here, before
		// defineButtons makes any button tappable.
		SettingsGlobals.readFilteringOptions(this);

		SettingsGlobals.readFavorites(this);
		SettingsGlobals.readSearchCounter(this);

		defineButtons();

		// prepare for ads
		if ( ! this.getPackageName().contains("tattoo") )		
			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* start the notifications delayed */
		/* first remove the previously scheduled one */
		restartNotify();
	}

	/**
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent for this receiver and cancel removes
	 * its alarm, so at most one is scheduled. Since every start pushes it 24 hours ahead, it fires
	 * only after a full day in which this screen has not started; RTC_WAKEUP wakes the device for
	 * it.
	 */
	private void restartNotify() {
		Intent myIntent = new Intent(this, BroadcastReceiverDailyNotifications.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		long time = System.currentTimeMillis() + 24 * 60 * 60 * 1000; // send notification after 24 hours
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

	}

	private void defineButtons() {
		findViewById(R.id.giftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareTheApp();
			}
		});

		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText searchFor = ((EditText) findViewById(R.id.searchQueryInput));
				// Only an exactly empty box is ignored; text of only spaces still starts a search.
				if (!searchFor.getText().toString().equals("")) {
					// replace the "¦" and "\" symbols just in case
					Globals.currentQueryString = searchFor.getText().toString().replace("\u00a6", "|").replace("\\", "|");
					// Cleared so a favorites view chosen earlier does not carry over into this
					// search.
					Globals.displayAsFavorites = false;

					Intent resultsIntent = new Intent(MainActivity.this, Results.class);
					// CLEAR_TOP with SINGLE_TOP brings back an existing Results instance above
					// this screen instead of stacking another.
					resultsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(resultsIntent, Globals.SEARCH_REQUEST);
				}
			}
		});

		findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsSelector();
			}
		});

		findViewById(R.id.favoritesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFavorites();
			}
		});

		findViewById(R.id.trendingButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent trendingIntent = new Intent(MainActivity.this, Trending.class);
				trendingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(trendingIntent, Globals.TRENDING_REQUEST);
			}
		});

		findViewById(R.id.plusButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plusButton();
			}
		});
	}

	@SuppressLint("NewApi")
	public void displayCategoryList() {
		// read categories from resource and display them in a ListView
		readCategories();
		// Fast scroll with an always-visible thumb on the right helps move through a long category
		// list.
		ListView lv = (ListView) findViewById(R.id.categoryList);
		lv.setFastScrollEnabled(true);
		lv.setFastScrollAlwaysVisible(true);

		lv.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

		lv.setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, category));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (position < category.size())
					keywordSearch(category.get(position));
			}
		});

		lv.setClickable(true);
	}

	protected void onPrepareList(ListView list) {
	}

	public void readCategories() {
		String txt = readTxt(R.raw.category_list);
		// Appends to category rather than replacing it, so a second call would add every line
		// again. Trim also strips a trailing carriage return from lines ending in CRLF.
		for (String s : txt.split("\n")) {
			if (s.length() > 0)
				category.add(s.trim());
		}
	}

	private String readTxt(int resId) {
		InputStream inputStream = getResources().openRawResource(resId);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			// Reads one byte at a time into memory; any exception ends reading and returns what
			// was read so far, possibly an empty string. toString decodes with the platform
			// default charset.
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (Exception e) {
		}

		return byteArrayOutputStream.toString();
	}

	private void shareTheApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"I'm using a great app to find Wallpapers for my Android phone.\n\nDownload it for free:\n\n" +
						getResources().getString(R.string.app_url));

		// The chooser lets the user pick the target app on every share.
		startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	private void settingsSelector() {
		Intent settingsIntent = new Intent(MainActivity.this, Settings.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(settingsIntent);
	}

	private void plusButton() {
		Intent bonusAppsIntent = new Intent(MainActivity.this, BonusApps.class);
		bonusAppsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(bonusAppsIntent);
	}

	private void keywordSearch(String txt) {
		Globals.currentQueryString = txt;
		Globals.displayAsFavorites = false;

		Intent resultsIntent = new Intent(this, Results.class);
		resultsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(resultsIntent, Globals.SEARCH_REQUEST);
	}

	private void openFavorites() {
		// With no favorites, dialog 1 explains how to add one instead of starting Results with
		// nothing to show.
		if (Globals.favorites.size() > 0) {
			Globals.currentQueryString = "";
			Globals.displayAsFavorites = true;

			Intent resultsIntent = new Intent(this, Results.class);
			resultsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(resultsIntent, Globals.SEARCH_REQUEST);

		} else {
			showDialog(1);
		}
	}

	// handles the action code returned by the trending activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results from the trending screen with RESULT_OK are handled. The fixed codes match
		// case-insensitively; the keyword form is matched by substring, e.g.
		// "trendingKeyword:sunset" searches for "sunset".
		if ((requestCode == Globals.TRENDING_REQUEST) && (resultCode == RESULT_OK)) {
			if (intent != null) {
				Bundle extra = intent.getExtras();
				if (extra != null) {
					String codeLine = extra.getString("codeLine");

					if (codeLine.equalsIgnoreCase("favorites")) {
						openFavorites();
					} else if (codeLine.equalsIgnoreCase("settings")) {
						settingsSelector();
					} else if (codeLine.equalsIgnoreCase("plus")) {
						plusButton();
					} else if (codeLine.contains("trendingKeyword:")) {
						// replaceAll removes every occurrence of the prefix; the pattern has no
						// regex metacharacters, so it matches literally.
						String keyword = codeLine.replaceAll("trendingKeyword:", "");
						keywordSearch(keyword);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 1 is built; any other id returns null.
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Empty favorites").setMessage(
					"Your favorites are currently empty. To add an image to your Favorites, tap the \"Add to Favorites\" button from an image view page.")
					.setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(id);
						}
					});

			dialog = builder.create();

			break;

		}
		return dialog;
	}

	protected Dialog ratingDialog;
	/**
	 * These static fields are shared by every instance and by RatingView, and SettingsGlobals
	 * reads and saves them.
	 */
	public static int startCount = 0;
	public static int lastRatingVersion = 0;
	public static int lastRatingType = 0; // 0 = no rating yet
											// 1 = already rated
											// -1 = do not want to rate
	public static long lastMilliSecond = 0;
	public static final long TIME_FOR_CHECK_REOPEN = 15 * 60 * 1000; // 15 minutes

	public void onResume() {
		super.onResume();
		// Counting comes first, so the open that brings the count to four shows the prompt at
		// once.
		increaseCounter();

		// The prompt appears once at least four spaced opens are counted and no choice is
		// recorded. "Maybe later" sets the counter to -5, so nine more counted opens are needed
		// before it shows again. A prompt still showing from an earlier resume is kept, not stacked.
		if (lastRatingType == 0 && startCount >= 4 && (ratingDialog == null || !ratingDialog.isShowing())) {
			ratingDialog = new Dialog(this, R.style.RatingScreen);
			ratingDialog.setContentView(R.layout.rating_view);
			// Not cancelable, so only the three buttons can close the prompt.
			ratingDialog.setCancelable(false);
			ratingDialog.show();

			TextView text = (TextView) ratingDialog.findViewById(R.id.ratingTitleText);
			String appName = getResources().getString(R.string.app_name);
			// Puts the app name into the layout text; if the text lacks the exact phrase "like the
			// app", it stays unchanged.
			text.setText(text.getText().toString().replace("like the app", "like " + appName));

			Button dontAskAgainButton = (Button) ratingDialog.findViewById(R.id.dontAskAgainBtn);
			dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Recording -1 stops the prompt for good, since it shows only while the type
					// is 0.
					MainActivity.lastRatingType = -1;
					SettingsGlobals.saveRatingParameters(MainActivity.this);
					ratingDialog.dismiss();

				}
			});

			Button maybeLaterButton = (Button) ratingDialog.findViewById(R.id.maybeLaterBtn);
			maybeLaterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.startCount = -5;
					MainActivity.lastRatingType = 0;
					SettingsGlobals.saveRatingParameters(MainActivity.this);
					ratingDialog.dismiss();

				}
			});

			Button rateButton = (Button) ratingDialog.findViewById(R.id.rate5StarBtn);
			rateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.lastRatingType = 1;
					SettingsGlobals.saveRatingParameters(MainActivity.this);

					String appID = getResources().getString(R.string.app_url);
					// Strips everything up to the first "id=", so "store/details?id=a.b" yields
					// "a.b"; text without "id=" stays whole.
					appID = appID.replaceAll("^\\S+?id=", "");
					try {
						// Tries the store app's market scheme first and falls back to the store
						// web page when no app handles that scheme.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
					}
					ratingDialog.dismiss();

				}
			});

		}

	}

	public void increaseCounter() {
		// Stored values are reloaded before the check. An open counts only if more than 15 minutes
		// have passed since the last counted one: with lastMilliSecond at 0 the first open counts,
		// one 10 minutes later does not, and one 20 minutes after the first does, because the time
		// only moves when an open is counted.
		SettingsGlobals.readRatingParameters(this);
		long currMilliSec = System.currentTimeMillis();
		if ((currMilliSec - lastMilliSecond) > TIME_FOR_CHECK_REOPEN) {
			startCount++;
			lastMilliSecond = currMilliSec;
			SettingsGlobals.saveRatingParameters(this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this screen and still passes the key on to the default handling.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
