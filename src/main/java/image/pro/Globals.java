/*
 * Holds process-wide mutable state shared by the activities, plus small stream, storage and
 * permission helpers. One activity writes fields such as the current query, the favorites flag or
 * the display density, and another screen reads them later, so the write must come before the
 * launch. The copy helpers leave flushing and closing to the caller, who can use closeStream in
 * cleanup.
 */
package image.pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Globals {

	public static final int ZOOMABLE_REQUEST = 9001;
	public static int zoomableCounter = 0;
	
	// The request code to pass when you call startActivityForResult(). This
	// code will be returned in onActivityResult() when the activity exits.
	public final static int TRENDING_REQUEST = 99001;
	public final static int SEARCH_REQUEST = 99002;
	
	public static int sessionId = -1;

	public static int searchCounter = 0;

	public static String currentQueryString = "";

	public static String filteringOptions = "";

	/**
	 * Screen scale factor; it stays 1 until MainActivity.onCreate stores the real value.
	 */
	public static float density = 1;

	public static boolean displayAsFavorites = false;

	// a map to store favorites
	public static HashMap<String, String> favorites = new HashMap<String, String>();

	// this separator is used for creating the String-like entries for favorites
	public static String favoritesSeparator = "~###~";

	public final static int IO_BUFFER_SIZE = 4096;

	public static long interstitialShownAt = 0;
	
	/**
	 * Copies in chunks of up to IO_BUFFER_SIZE bytes until read returns -1; neither stream is
	 * flushed or closed here.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	/**
	 * Tees the input: each chunk goes to out first, then to out2, so an exception from out leaves
	 * out2 one chunk behind.
	 */
	public static void copy(InputStream in, OutputStream out, OutputStream out2) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
			out2.write(b, 0, read);
		}
	}
	
	/**
	 * Null is ignored and a failing close is swallowed, so this can run in cleanup for streams
	 * that may never have opened.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// do nothing
			}
		}
	}
	
	/**
	 * Uses a Wallpapers folder under the shared Pictures directory when external storage is
	 * mounted, else one under the app's private files directory; the mkdirs result is ignored, so
	 * the folder may not exist.
	 */
	public static File getImageStorageDirectory(Context context) {
		File dir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Wallpapers");
		}

		if (dir == null) {
			dir = new File(context.getApplicationContext().getFilesDir(), "Wallpapers");
		}

		if (dir != null) {
			dir.mkdirs();
		}

		return dir;
	}

	// This method will check if a permission is already granted, and if not, it will ask for it (for Android6+)
	public static boolean permissionGranted(Activity myAct, int permissionId) {
		String permissionName = "";
		// Ids 1 to 8 map to permissions; any other id counts as granted without a check.
		switch (permissionId) {
			case 1:		permissionName = Manifest.permission.CALL_PHONE;
						break;
			case 2:		permissionName = Manifest.permission.SEND_SMS;
						break;
			case 3:		permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
						break; 
			case 4:		permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
						break;
			case 5:		permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
						break;
			case 6:		permissionName = Manifest.permission.CAMERA;
						break;
			case 7:		permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
						break;
			case 8:		permissionName = Manifest.permission.SET_WALLPAPER;
						break;
			default:	return true;
		}
		
		// Before Android 6 permissions are granted at install, so only newer versions check at
		// runtime. A missing grant opens the system prompt with request code 23 plus the id (id 7
		// gives 30) and returns false; the answer arrives later through the activity's permission
		// callback.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(myAct, permissionName) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(myAct, new String[]{permissionName}, 23 + permissionId);
			return false;
		}
			
		return true;
		
	}
	
}
