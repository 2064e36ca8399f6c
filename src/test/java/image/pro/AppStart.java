/*
 * A test that starts the search server through the rule, opens MainActivity and prints the title,
 * the search hint and every category. It then draws the window's decor view into a bitmap and
 * saves it as a PNG under target. NATIVE graphics mode makes Robolectric really draw, so the file
 * holds pixels.
 */
package image.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the search stand-in, then MainActivity as the launcher opens it under Robolectric.
 * Prints what the start screen shows and saves it as target/start-screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Rule
	public Screens.Server server = new Screens.Server();

	@Test
	public void start() throws Exception {
		MainActivity main = Screens.startMain();
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.mainTitle)).getText());
		System.out.println("Search hint: " + ((EditText) main.findViewById(R.id.searchQueryInput)).getHint());
		ListView categories = (ListView) main.findViewById(R.id.categoryList);
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			System.out.println("Category: " + categories.getAdapter().getItem(i));
		}

		View screen = main.getWindow().getDecorView();
		// ARGB_8888 keeps full color and alpha for the screenshot.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does in a Maven build.
		FileOutputStream png = new FileOutputStream("target/start-screen.png");
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Screenshot: target/start-screen.png");
	}
}
