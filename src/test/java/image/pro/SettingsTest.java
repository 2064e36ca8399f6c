/*
 * Robolectric tests of the Settings screen reached from main's settings button. The first test
 * checks the tab labels, the highlight colour and the option list. It then checks that a pick in
 * the list is written at once into the filtering-options string, and that done finishes the
 * screen. The second test stores an options string first and follows which list row is checked as
 * the tabs change.
 */
package image.pro;

import static image.pro.Screens.startMain;
import static image.pro.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Both tests open Settings through main's button, as a user would, and take the Settings
	 * activity that main started.
	 */
	private static Settings openSettings() {
		MainActivity main = startMain();
		main.findViewById(R.id.settingsButton).performClick();
		return started(main, Settings.class);
	}

	@Test
	public void pickIsSavedAtOnceAndDoneCloses() {
		Settings settings = openSettings();
		assertEquals("size", ((Button) settings.findViewById(R.id.topButton1)).getText().toString());
		assertEquals("filter", ((Button) settings.findViewById(R.id.topButton6)).getText().toString());
		assertEquals(Color.rgb(0x33, 0xb5, 0xe5), ((ColorDrawable) settings.findViewById(R.id.highlight1).getBackground()).getColor());
		ListView options = (ListView) settings.findViewById(R.id.filteringList);
		assertEquals(5, options.getAdapter().getCount());

		// The third tab lists the color choices in three rows; row 1 is "black and white", and
		// picking it shows up in the stored string as color=color-bw.
		settings.findViewById(R.id.topButton3).performClick();
		assertEquals(3, options.getAdapter().getCount());
		assertEquals("black and white", ((TextView) options.getAdapter().getView(1, null, options)).getText().toString());
		options.performItemClick(null, 1, 0);
		SettingsGlobals.readFilteringOptions(settings);
		assertEquals("size=imagesize-large~shape=~color=color-bw~style=~people=~filter=strict", Globals.filteringOptions);

		settings.findViewById(R.id.doneButton).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void checkMarkFollowsTheStoredOption() {
		Globals.filteringOptions = "size=imagesize-small~shape=aspect-tall~color=~style=~people=~filter=off";
		SettingsGlobals.saveFilteringOptions(RuntimeEnvironment.getApplication());
		Settings settings = openSettings();
		ListView options = (ListView) settings.findViewById(R.id.filteringList);
		// The checked row follows the stored value of the shown tab: size small gives row 1, shape
		// tall gives row 3, and the empty people value gives row 0.
		assertEquals(1, options.getCheckedItemPosition());
		settings.findViewById(R.id.topButton2).performClick();
		assertEquals(3, options.getCheckedItemPosition());
		settings.findViewById(R.id.topButton5).performClick();
		assertEquals(0, options.getCheckedItemPosition());
	}
}
