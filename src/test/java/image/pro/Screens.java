/*
 * Helpers shared by the tests. The Server rule runs the search server for one test. startMain
 * opens the start screen. started turns the last recorded intent into a running activity.
 * waitUntil drives the main looper while background threads work. search types a query and clicks.
 * results waits for the grid. shownImages lists the grid's images. Results, Trending and Zoomable
 * post their answers from threads, so assertions on them must follow waitUntil.
 */
package image.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import searchstub.SearchServer;

/**
 * Test helpers: the search stand-in on search_url's port, MainActivity as the launcher starts it,
 * the screens it starts, and waiting for their background threads.
 */
class Screens {

	/**
	 * Runs the search stand-in on search_url's port around each test.
	 */
	static class Server extends ExternalResource {
		private SearchServer server;

		@Override
		protected void before() throws IOException {
			// The port is taken from search_url, so the app and the server meet on the same port.
			int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.search_url)).getPort();
			server = new SearchServer(port, new File("stubs/search/images"));
		}

		@Override
		protected void after() {
			// Stopping after each test frees the port for the next test's server.
			server.stop();
		}
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Starts the activity that from started last, as the system would, after checking its class.
	 */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// Robolectric records started intents instead of launching them, so this takes the next
		// recorded one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Passing the intent keeps its extras, such as Zoomable's position.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper until done holds, while background threads post their answers to it.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; the assertion after the loop fails the
		// test on a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Sleeping lets the background thread run; idling then runs the runnables it posted
			// through runOnUiThread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void search(MainActivity main, String query) {
		((EditText) main.findViewById(R.id.searchQueryInput)).setText(query);
		main.findViewById(R.id.searchButton).performClick();
	}

	/**
	 * Starts the Results screen that from started and waits for its answer.
	 */
	static Results results(Activity from) throws InterruptedException {
		final Results results = started(from, Results.class);
		// Only showResults sets the adapter, so a non-null adapter means the answer has arrived.
		waitUntil(() -> ((GridView) results.findViewById(R.id.resultsGrid)).getAdapter() != null);
		return results;
	}

	/**
	 * The file names of the images that results shows, sorted, each with its thumbnail.
	 */
	static List<String> shownImages(Results results) {
		GridView grid = (GridView) results.findViewById(R.id.resultsGrid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every cell must hold a decoded bitmap, so a thumbnail that failed to load fails the
			// test here.
			assertNotNull(((BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable()).getBitmap());
			names.add(Uri.parse(((ImageItem) grid.getAdapter().getItem(i)).originalImageURL).getLastPathSegment());
		}
		// Sorted so that the order of the server's answer does not matter.
		Collections.sort(names);
		return names;
	}
}
