/*
 * Shows a grid of thumbnails, either the server's search results or the saved favorites, chosen by
 * Globals.displayAsFavorites. onCreate counts the search, then a background thread gets the items
 * and downloads every thumbnail before it posts both lists to showResults on the UI thread.
 * showResults publishes the items in the static imageItems. Zoomable reads that list by the
 * position passed in its intent, so the grid order and the list must match. Trending also uses
 * download.
 */
package image.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Grid of thumbnails: the images found for Globals.currentQueryString with the stored filtering
 * options, or the stored favorites when Globals.displayAsFavorites is set. A tap opens Zoomable.
 */
public class Results extends Activity {

	// the items on screen; Zoomable takes the tapped one by its position
	public static ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);

		// Viewing favorites is not counted as a search. The counter is saved at once so the count
		// outlives the process.
		if (!Globals.displayAsFavorites) {
			Globals.searchCounter++;
			SettingsGlobals.saveSearchCounter(this);
		}

		// The search and the thumbnails are fetched off the UI thread, then shown together.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ImageItem> items = Globals.displayAsFavorites ? readFavorites() : searchImages();
				final ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
				// A failed search gives null items and leaves thumbnails empty; showResults turns
				// the null into the unreachable message.
				if (items != null) {
					for (ImageItem item : items) {
						// Starting from an empty array lets a failed fetch decode to a null
						// bitmap. The null still takes its slot, so thumbnails stays index-aligned
						// with items, and setImageBitmap(null) leaves the cell blank.
						byte[] bytes = new byte[0];
						try {
							bytes = download(item.thumbnailURL);
						} catch (IOException e) {
							// a thumbnail that can't be fetched leaves its cell empty
						}
						thumbnails.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResults(items, thumbnails);
					}
				});
			}
		}).start();
	}

	/**
	 * GETs the whole answer of url into memory.
	 */
	static byte[] download(String url) throws IOException {
		// The whole body is buffered in memory. The finally block closes the stream even when the
		// copy throws, and the exception still reaches the caller.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			Globals.copy(in, bytes);
		} finally {
			Globals.closeStream(in);
		}
		return bytes.toByteArray();
	}

	/**
	 * Null when the server can't be reached or its answer can't be read.
	 */
	private ArrayList<ImageItem> searchImages() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		try {
			// Only the query is URL-encoded. Globals.filteringOptions holds its parameters joined
			// by "~", and the replace turns them into extra query parameters: "a=1~b=2" becomes
			// "&a=1&b=2".
			String url = getResources().getString(R.string.search_url) + "?q="
					+ URLEncoder.encode(Globals.currentQueryString, "UTF-8") + "&" + Globals.filteringOptions.replace("~", "&");
			// The server must return a JSON array of objects with thumbnail, image and page
			// strings and the integers w, h, ow and oh. Any missing key or malformed body throws,
			// and the whole search then returns null rather than a partial list.
			JSONArray results = new JSONArray(new String(download(url), "UTF-8"));
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				items.add(new ImageItem(result.getString("thumbnail"), result.getString("image"), result.getString("page"),
						result.getInt("w"), result.getInt("h"), result.getInt("ow"), result.getInt("oh")));
			}
		} catch (Exception e) {
			return null;
		}
		return items;
	}

	/**
	 * Each favorite holds the fields of an ImageItem joined by Globals.favoritesSeparator, in the
	 * constructor's order.
	 */
	private ArrayList<ImageItem> readFavorites() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String favorite : Globals.favorites.values()) {
			// split treats the separator as a regular expression. The fields come back in the
			// order Zoomable writes them: thumbnail, image, page, w, h, origW, origH.
			String[] fields = favorite.split(Globals.favoritesSeparator);
			items.add(new ImageItem(fields[0], fields[1], fields[2], Integer.parseInt(fields[3]),
					Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6])));
		}
		return items;
	}

	private void showResults(ArrayList<ImageItem> items, final ArrayList<Bitmap> thumbnails) {
		TextView message = (TextView) findViewById(R.id.resultsMessage);
		// The no-results text is set in the non-null case, but it only shows when the list is
		// empty.
		if (items == null) {
			message.setText(R.string.server_unreachable);
			items = new ArrayList<ImageItem>();
		} else {
			message.setText(R.string.no_results);
		}
		message.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		// Published before the adapter is set, because getItem and Zoomable both read imageItems.
		imageItems = items;

		GridView grid = (GridView) findViewById(R.id.resultsGrid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {return thumbnails.size();}

			@Override
			public Object getItem(int position) {return imageItems.get(position);}

			@Override
			public long getItemId(int position) {return position;}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, so the layout params and bitmap are set on every
				// call. The height is 100 dp, e.g. 200 px at density 2.
				ImageView thumbnail = convertView != null ? (ImageView) convertView : new ImageView(Results.this);
				thumbnail.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) (100 * Globals.density)));
				thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumbnail.setImageBitmap(thumbnails.get(position));
				return thumbnail;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent zoomableIntent = new Intent(Results.this, Zoomable.class);
				// Only the position travels. Zoomable looks the item up in Results.imageItems, so
				// that list must not be replaced while Zoomable is open.
				zoomableIntent.putExtra("position", position);
				startActivityForResult(zoomableIntent, Globals.ZOOMABLE_REQUEST);
			}
		});
	}
}
