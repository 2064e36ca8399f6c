/*
 * These tests run without the Server rule, so nothing listens on the search or trending port and
 * every request fails. A search must show the server-unreachable message. Trending must show its
 * cached keywords, with or without the failure message depending on the cache's age.
 */
package image.pro;

import static image.pro.Screens.results;
import static image.pro.Screens.search;
import static image.pro.Screens.startMain;
import static image.pro.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With no server on search_url's and trending_url's port.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@Test
	public void searchShowsTheServerCantBeReached() throws Exception {
		MainActivity main = startMain();
		search(main, "beach");
		TextView message = (TextView) results(main).findViewById(R.id.resultsMessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(main.getString(R.string.server_unreachable), message.getText().toString());
	}

	/**
	 * Writes two cached keywords and a time stamp age ms in the past, opens Trending, waits for
	 * the list and checks that both keywords appear.
	 */
	private static Trending openTrendingWithCache(long age) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		SettingsGlobals.writeTrendingKeywords(context, "cats\ndogs");
		SettingsGlobals.setLastUpdateTimeStamp(context, System.currentTimeMillis() - age);
		final Trending trending = Robolectric.buildActivity(Trending.class).setup().get();
		// A fresh cache sets the adapter in onCreate; a stale one sets it only after the
		// background fetch fails, hence the wait.
		waitUntil(() -> ((ListView) trending.findViewById(R.id.trendingList)).getAdapter() != null);
		ListAdapter keywords = ((ListView) trending.findViewById(R.id.trendingList)).getAdapter();
		assertEquals(2, keywords.getCount());
		assertEquals("dogs", keywords.getItem(1));
		return trending;
	}

	@Test
	public void freshTrendingCacheIsShownWithoutARequest() throws Exception {
		// One hour is under the one-day interval, so nothing is fetched and the message stays
		// hidden.
		Trending trending = openTrendingWithCache(60 * 60 * 1000);
		assertEquals(View.GONE, trending.findViewById(R.id.trendingMessage).getVisibility());
	}

	@Test
	public void failedTrendingUpdateShowsTheCacheAndAMessage() throws Exception {
		// Two days old forces a fetch; it fails, so the cache is shown together with the message.
		Trending trending = openTrendingWithCache(2 * Trending.UPDATE_INTERVAL);
		TextView message = (TextView) trending.findViewById(R.id.trendingMessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(trending.getString(R.string.trending_not_updated), message.getText().toString());
	}
}
