/*
 * Robolectric tests of the Trending and BonusApps screens, run against a Screens.Server rule.
 * Trending does not act on a tap itself: each tap finishes it with a result, and sendBack replays
 * that result into main, which then searches, shows a dialog or starts another screen. Because
 * every button finishes Trending, a test must reopen it through openTrending before the next tap.
 * openTrending has to wait because the keyword list fills in later.
 */
package image.pro;

import static image.pro.Screens.results;
import static image.pro.Screens.shownImages;
import static image.pro.Screens.startMain;
import static image.pro.Screens.started;
import static image.pro.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrendingTest {

	@Rule
	public Screens.Server server = new Screens.Server();

	/**
	 * Opens Trending from main's trending button and waits for its keywords.
	 */
	private static Trending openTrending(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.trendingButton).performClick();
		final Trending trending = started(main, Trending.class);
		waitUntil(() -> ((ListView) trending.findViewById(R.id.trendingList)).getAdapter() != null);
		return trending;
	}

	/**
	 * Hands what trending sent back to main, as the system does once it finishes.
	 */
	private static void sendBack(MainActivity main, Trending trending) {
		assertTrue(trending.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(trending).getResultCode());
		// Robolectric matches the request intent to main's earlier start of Trending to find the
		// request code, then calls main's onActivityResult with Trending's result intent.
		shadowOf(main).receiveResult(new Intent(main, Trending.class), Activity.RESULT_OK, shadowOf(trending).getResultIntent());
	}

	@Test
	public void tappedKeywordIsSearched() throws Exception {
		MainActivity main = startMain();
		Trending trending = openTrending(main);
		ListView keywords = (ListView) trending.findViewById(R.id.trendingList);
		int position = 0;
		while (!keywords.getAdapter().getItem(position).equals("mountain")) position++;
		// The stored copy keeps the keywords one to a line, with "night" directly after
		// "mountain".
		assertTrue(SettingsGlobals.readTrendingKeywords(main).contains("mountain\nnight"));

		keywords.performItemClick(null, position, 0);
		// Trending only hands back a codeLine such as trendingKeyword:mountain; the search runs in
		// main after sendBack and finds just mountain-snow.png.
		assertEquals("trendingKeyword:mountain", shadowOf(trending).getResultIntent().getStringExtra("codeLine"));
		sendBack(main, trending);
		assertEquals(Arrays.asList("mountain-snow.png"), shownImages(results(main)));
	}

	@Test
	public void buttonsReachTheirScreens() throws Exception {
		MainActivity main = startMain();
		Trending trending = openTrending(main);
		trending.findViewById(R.id.favoritesButton).performClick();
		sendBack(main, trending);
		assertEquals("Empty favorites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		trending = openTrending(main);
		trending.findViewById(R.id.settingsButton).performClick();
		sendBack(main, trending);
		started(main, Settings.class);

		trending = openTrending(main);
		trending.findViewById(R.id.plusButton).performClick();
		sendBack(main, trending);
		started(main, BonusApps.class);
	}

	@Test
	public void bonusAppTapOpensItsStorePage() {
		MainActivity main = startMain();
		main.findViewById(R.id.plusButton).performClick();
		BonusApps bonusApps = started(main, BonusApps.class);
		ListView apps = (ListView) bonusApps.findViewById(R.id.bonusAppsList);
		assertEquals("Image Pro", apps.getAdapter().getItem(0));
		apps.performItemClick(null, 0, 0);
		Intent store = shadowOf(bonusApps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=image.pro", store.getDataString());

		// without a market app, the web store page
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=image.pro"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// This registers a browser for the web URL, and the next line turns on checkActivities, so
		// starting an intent that no activity resolves throws. That leaves the market intent
		// without a handler while the web intent resolves.
		shadowOf(bonusApps.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(bonusApps.getApplication()).checkActivities(true);
		apps.performItemClick(null, 0, 0);
		assertEquals(web.getData(), shadowOf(bonusApps).getNextStartedActivity().getData());
	}
}
