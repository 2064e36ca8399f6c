/*
 * Robolectric tests of MainActivity's start screen and the features around it: sharing the app,
 * the rating prompt after spaced opens, the RatingView activity, the daily notification alarm,
 * closing with back, and settings that hold newlines. The rating state lives in static fields of
 * MainActivity that SettingsGlobals saves and reads back. The tests set those fields and save
 * them, or read them again afterwards to check what a button stored.
 */
package image.pro;

import static image.pro.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startScreenShowsTitleHintCategoriesAndButtons() {
		MainActivity main = startMain();
		TextView title = (TextView) main.findViewById(R.id.mainTitle);
		// These texts come from the app's resources: the title, the hint and five categories
		// starting with "beach".
		assertEquals("Image Pro Wallpapers", title.getText().toString());
		assertNotNull(title.getTypeface());
		assertEquals("Wallpaper Search", ((EditText) main.findViewById(R.id.searchQueryInput)).getHint().toString());
		ListView categories = (ListView) main.findViewById(R.id.categoryList);
		assertEquals(5, categories.getAdapter().getCount());
		assertEquals("beach", categories.getAdapter().getItem(0));
		// All six start-screen buttons must have a click listener.
		for (int id : new int[] {R.id.giftButton, R.id.searchButton, R.id.settingsButton, R.id.favoritesButton,
				R.id.trendingButton, R.id.plusButton}) {
			assertTrue(main.findViewById(id).hasOnClickListeners());
		}
	}

	@Test
	public void giftSharesTheApp() {
		MainActivity main = startMain();
		main.findViewById(R.id.giftButton).performClick();
		// The chooser wraps the share intent in its EXTRA_INTENT extra.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Image Pro", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_url)));
	}

	@Test
	public void ratingPromptAfterFourSpacedOpensAndRateOpensStore() {
		MainActivity main = startMain();
		// A second start straight after the first falls inside the reopen window, so it is not
		// counted.
		startMain();
		assertEquals(1, MainActivity.startCount);  // opens within 15 minutes count once
		for (int open = 2; open <= 4; open++) {
			assertNull(ShadowDialog.getLatestDialog());
			// Moving the last open back by more than TIME_FOR_CHECK_REOPEN makes the next start
			// count as a new open. Saving stores the shifted time before that start.
			MainActivity.lastMilliSecond -= MainActivity.TIME_FOR_CHECK_REOPEN + 1;
			SettingsGlobals.saveRatingParameters(main);
			main = startMain();
		}
		// Opens 2 to 4 showed no prompt beforehand; the fourth counted open shows it.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(((TextView) prompt.findViewById(R.id.ratingTitleText)).getText().toString().contains("like Image Pro"));

		prompt.findViewById(R.id.rate5StarBtn).performClick();
		assertFalse(prompt.isShowing());
		// The 5-star button closes the prompt and opens the app's store page, and lastRatingType 1
		// is stored.
		assertEquals("market://details?id=image.pro", shadowOf(main).getNextStartedActivity().getDataString());
		SettingsGlobals.readRatingParameters(main);
		assertEquals(1, MainActivity.lastRatingType);
	}

	@Test
	public void ratingPromptMaybeLaterAndDontAskAgainAreSaved() {
		Context context = RuntimeEnvironment.getApplication();
		// Three counted opens with a last open at time 0, long ago, so returning after the pause
		// counts the fourth open and shows the prompt.
		MainActivity.startCount = 3;
		MainActivity.lastMilliSecond = 0;
		SettingsGlobals.saveRatingParameters(context);
		Robolectric.buildActivity(MainActivity.class).setup().pause().resume();  // leaves and returns
		ShadowDialog.getLatestDialog().findViewById(R.id.maybeLaterBtn).performClick();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		SettingsGlobals.readRatingParameters(context);
		// Maybe later stores startCount -5 and leaves the rating type at 0.
		assertEquals(-5, MainActivity.startCount);
		assertEquals(0, MainActivity.lastRatingType);

		// A count of 9 with an old last open also brings up the prompt on the next start.
		MainActivity.startCount = 9;
		MainActivity.lastMilliSecond = 0;
		SettingsGlobals.saveRatingParameters(context);
		startMain();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.dontAskAgainBtn).performClick();
		SettingsGlobals.readRatingParameters(context);
		// Don't ask again stores -1, after which a further start shows no new dialog.
		assertEquals(-1, MainActivity.lastRatingType);
		startMain();
		assertEquals(prompt, ShadowDialog.getLatestDialog());  // no new prompt
	}

	@Test
	public void ratingViewSavesItsChoiceAndBackCountsAsMaybeLater() {
		// RatingView offers the same choices as a separate activity, which finishes after a
		// choice.
		RatingView rating = Robolectric.buildActivity(RatingView.class).setup().get();
		assertTrue(((TextView) rating.findViewById(R.id.ratingTitleText)).getText().toString().contains("like Image Pro"));
		rating.findViewById(R.id.dontAskAgainBtn).performClick();
		assertTrue(rating.isFinishing());
		SettingsGlobals.readRatingParameters(rating);
		assertEquals(-1, MainActivity.lastRatingType);

		rating = Robolectric.buildActivity(RatingView.class).setup().get();
		// Back is stored like maybe later: startCount -5 and type 0.
		rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(rating.isFinishing());
		SettingsGlobals.readRatingParameters(rating);
		assertEquals(-5, MainActivity.startCount);
		assertEquals(0, MainActivity.lastRatingType);
	}

	@Test
	public void eachStartRearmsTheDailyNotification() throws Exception {
		startMain();
		MainActivity main = startMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Two starts leave one alarm, so each start replaces the alarm rather than adding another.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger is about one day ahead, with a one-minute tolerance for the time the test
		// takes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 24 * 60 * 60 * 1000L) < 60 * 1000);

		// Sending the alarm's PendingIntent delivers the broadcast, and idling the main looper
		// runs the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Image Pro", shadowOf(notification).getContentTitle());
		// The notification's tap intent targets MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void backClosesTheStartScreen() {
		MainActivity main = startMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsKeepNewlinesAcrossWriteAndRead() {
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, String> settings = new HashMap<String, String>();
		settings.put("lines", "first\nsecond");
		settings.put("plain", "value");
		// A value with a newline and a plain value must both come back unchanged.
		SettingsGlobals.writeSettings(SettingsGlobals.SettingsCategory.TRENDING_KEYWORDS, settings, context);
		assertEquals(settings, SettingsGlobals.readSettings(SettingsGlobals.SettingsCategory.TRENDING_KEYWORDS, context));
	}
}
