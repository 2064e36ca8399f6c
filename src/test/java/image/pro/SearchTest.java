/*
 * End-to-end tests against the search server: typed and category searches, a filter chosen in
 * Settings, the empty cases, and the image page, which saves an image and adds it to favorites
 * that later show as results. The expected values are the file names of the images shown, compared
 * in sorted order.
 */
package image.pro;

import static image.pro.Screens.results;
import static image.pro.Screens.search;
import static image.pro.Screens.shownImages;
import static image.pro.Screens.startMain;
import static image.pro.Screens.started;
import static image.pro.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public Screens.Server server = new Screens.Server();

	@Test
	public void typedQueryShowsTheImagesFoundAndCountsTheSearch() throws Exception {
		MainActivity main = startMain();
		search(main, "Beach");
		assertEquals(Arrays.asList("beach-storm.png", "beach-sunset.png"), shownImages(results(main)));
		// Reading back the saved counter shows that one search was counted and stored.
		SettingsGlobals.readSearchCounter(main);
		assertEquals(1, Globals.searchCounter);
	}

	@Test
	public void emptyFieldOpensNothing() {
		MainActivity main = startMain();
		// An empty query starts no activity.
		search(main, "");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void categoryTapSearchesThatCategory() throws Exception {
		MainActivity main = startMain();
		ListView categories = (ListView) main.findViewById(R.id.categoryList);
		// Position 1 in the category list is "mountain", and the tap also sets
		// Globals.currentQueryString.
		categories.performItemClick(null, 1, 0);
		assertEquals("mountain", Globals.currentQueryString);
		assertEquals(Arrays.asList("mountain-snow.png"), shownImages(results(main)));
	}

	@Test
	public void filterPickedInSettingsChangesTheNextSearch() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.settingsButton).performClick();
		Settings settings = started(main, Settings.class);
		// Opens the filter page through topButton3, picks its second entry and confirms with done;
		// the following search then finds only one image.
		settings.findViewById(R.id.topButton3).performClick();
		((ListView) settings.findViewById(R.id.filteringList)).performItemClick(null, 1, 0);  // black and white
		settings.findViewById(R.id.doneButton).performClick();

		search(main, "beach");
		assertEquals(Arrays.asList("beach-storm.png"), shownImages(results(main)));
	}

	@Test
	public void favoritesWhenEmptyShowDialog() {
		MainActivity main = startMain();
		main.findViewById(R.id.favoritesButton).performClick();
		// With no favorites, a dialog appears instead of the Results screen.
		assertEquals("Empty favorites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void imageViewPageSavesTheImageAndAddsItToFavorites() throws Exception {
		// Granting the storage permission first lets Zoomable start its download right in
		// onCreate.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = startMain();
		search(main, "ocean");
		Results results = results(main);
		((GridView) results.findViewById(R.id.resultsGrid)).performItemClick(null, 0, 0);
		final Zoomable zoomable = started(results, Zoomable.class);
		waitUntil(() -> ((ImageView) zoomable.findViewById(R.id.zoomableImage)).getDrawable() != null);
		// The file is named after the last path segment of the image URL.
		assertTrue(new File(Globals.getImageStorageDirectory(zoomable), "ocean-wave.png").length() > 0);
		assertEquals("Add to Favorites", ((TextView) zoomable.findViewById(R.id.addToFavoritesButton)).getText().toString());
		zoomable.findViewById(R.id.addToFavoritesButton).performClick();

		// Clearing the in-memory map makes the next start rebuild the favorites from the saved
		// file.
		Globals.favorites.clear();
		main = startMain();  // reads the favorites back from their file
		main.findViewById(R.id.favoritesButton).performClick();
		assertEquals(Arrays.asList("ocean-wave.png"), shownImages(results(main)));
	}
}
