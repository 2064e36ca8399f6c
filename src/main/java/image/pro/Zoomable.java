/*
 * Shows the full-size image of the result at the "position" extra, read from Results.imageItems,
 * and lets the user store that item as a favorite. The download runs on a background thread. Per
 * the class comment, it keeps the bytes in memory while saving them to the image storage
 * directory, then decodes the memory copy and posts either the image or an error message to the UI
 * thread. Without the storage permission the download starts from onRequestPermissionsResult
 * instead of onCreate.
 */
package image.pro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Image view page: the full image of the result tapped in Results, saved into the image storage
 * directory while it downloads, and an "Add to Favorites" button.
 */
public class Zoomable extends Activity {

	private ImageItem imageItem;
	// named from the image URL; also the item's key in Globals.favorites
	private String imageFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoomable);

		// Position 0 is used when the extra is absent.
		imageItem = Results.imageItems.get(getIntent().getIntExtra("position", 0));
		// ".../img/ocean-wave.png" gives "ocean-wave.png". Items whose URLs end in the same name
		// share one favorites key and one file.
		imageFileName = Uri.parse(imageItem.originalImageURL).getLastPathSegment();

		Globals.zoomableCounter++;
		SettingsGlobals.saveSearchCounter(this);

		findViewById(R.id.addToFavoritesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = Globals.favoritesSeparator;
				// The field order must match readFavorites in Results. Putting under the same key
				// again replaces the entry, so pressing twice still leaves one favorite.
				Globals.favorites.put(imageFileName, imageItem.thumbnailURL + s + imageItem.originalImageURL + s
						+ imageItem.originalPageURL + s + imageItem.w + s + imageItem.h + s + imageItem.origW + s + imageItem.origH);
				// Saved at once, so the favorite survives a restart of the app.
				SettingsGlobals.saveFavorites(Zoomable.this);
			}
		});

		// Without the storage permission the download waits for the answer to the request.
		if (Globals.permissionGranted(this, 7))
			downloadImage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		downloadImage();
	}

	private void downloadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream memory = new ByteArrayOutputStream();
				InputStream in = null;
				OutputStream file = null;
				try {
					in = new URL(imageItem.originalImageURL).openStream();
					file = new FileOutputStream(new File(Globals.getImageStorageDirectory(Zoomable.this), imageFileName));
					// One pass over the stream feeds both the memory buffer and the file.
					Globals.copy(in, memory, file);
				} catch (IOException e) {
					// Emptying the buffer makes the decode below get zero bytes and return null,
					// which selects the message branch.
					memory.reset();
				} finally {
					Globals.closeStream(in);
					Globals.closeStream(file);
				}
				// decodeByteArray returns null for bytes it cannot decode, e.g. a response that is
				// not an image.
				final Bitmap image = BitmapFactory.decodeByteArray(memory.toByteArray(), 0, memory.size());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (image != null) {
							((ImageView) findViewById(R.id.zoomableImage)).setImageBitmap(image);
						} else {
							TextView message = (TextView) findViewById(R.id.zoomableMessage);
							message.setText(R.string.image_not_loaded);
							message.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}
}
