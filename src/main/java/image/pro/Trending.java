/*
 * Shows trending keywords, one per line of a text fetched from trending_url. The text is cached in
 * settings together with the time of the last successful fetch. A non-empty cache younger than
 * UPDATE_INTERVAL is shown at once with no request. Otherwise a background thread fetches and
 * stores the text and the new time, and falls back to the cache with a message when the fetch
 * fails. Every tap ends the activity with a result whose "codeLine" extra names the choice.
 */
package image.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Trending keywords, kept with their time stamp and fetched again once they are a day old. A
 * keyword tap, or the favorites, settings and plus buttons, go back to MainActivity as the
 * "codeLine" extra.
 */
public class Trending extends Activity {

	/**
	 * 86,400,000 ms, which still fits in int arithmetic before widening to long.
	 */
	public static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000; // one day

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trending);

		defineButton(R.id.favoritesButton, "favorites");
		defineButton(R.id.settingsButton, "settings");
		defineButton(R.id.plusButton, "plus");

		((ListView) findViewById(R.id.trendingList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Tapping "cats" returns "trendingKeyword:cats".
				sendCodeLine("trendingKeyword:" + parent.getItemAtPosition(position));
			}
		});

		final String cachedKeywords = SettingsGlobals.readTrendingKeywords(this);
		// A clock moved backwards gives a negative age, which also counts as fresh.
		long age = System.currentTimeMillis() - SettingsGlobals.readLastUpdateTimeStamp(this);
		// An empty cache forces a fetch whatever its age.
		if (cachedKeywords.length() > 0 && age < UPDATE_INTERVAL) {
			showKeywords(cachedKeywords, false);
			return;
		}

		final String trendingURL = getResources().getString(R.string.trending_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String keywords = null;
				try {
					// one keyword a line; writeTrendingKeywords keeps the newlines
					keywords = new String(Results.download(trendingURL), "UTF-8");
					// The text and the time stamp are written only after the download succeeds. A
					// failure keeps the old stamp, so the next open tries again.
					SettingsGlobals.writeTrendingKeywords(Trending.this, keywords);
					SettingsGlobals.setLastUpdateTimeStamp(Trending.this, System.currentTimeMillis());
				} catch (IOException e) {
				}
				// Null here means the fetch threw. The value is copied to a final local so the UI
				// runnable can capture it.
				final String fetchedKeywords = keywords;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the cache is shown even if it is empty, which gives an empty
						// list with the message.
						showKeywords(fetchedKeywords != null ? fetchedKeywords : cachedKeywords, fetchedKeywords == null);
					}
				});
			}
		}).start();
	}

	private void showKeywords(String keywords, boolean updateFailed) {
		ArrayList<String> keywordList = new ArrayList<String>();
		// Blank lines are dropped, and trim removes surrounding spaces and any "\r" from "\r\n"
		// line ends.
		for (String keyword : keywords.split("\n")) {
			if (keyword.trim().length() > 0)
				keywordList.add(keyword.trim());
		}
		((ListView) findViewById(R.id.trendingList)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, keywordList));

		if (updateFailed) {
			TextView message = (TextView) findViewById(R.id.trendingMessage);
			message.setText(R.string.trending_not_updated);
			message.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each button returns a fixed code line: "favorites", "settings" or "plus".
	 */
	private void defineButton(int buttonId, final String codeLine) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCodeLine(codeLine);
			}
		});
	}

	private void sendCodeLine(String codeLine) {
		Intent intent = new Intent();
		intent.putExtra("codeLine", codeLine);
		// finish right after setResult hands the extra back to the activity that started this one
		// for a result.
		setResult(RESULT_OK, intent);
		finish();
	}
}
