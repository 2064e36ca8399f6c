/*
 * Shows the rating prompt as a full activity rather than as the dialog built in
 * MainActivity.onResume, with the same three choices. Because it extends MainActivity,
 * super.onCreate runs the whole start-screen setup before the rating layout replaces the content,
 * and the inherited onResume still counts opens and may show the rating dialog on top. The choice
 * is written to the static rating fields shared with MainActivity, saved through SettingsGlobals,
 * and the screen then finishes.
 */
package image.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RatingView extends MainActivity implements View.OnClickListener{
	
	Typeface typeFace;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_view);
		
		TextView text = (TextView) findViewById(R.id.ratingTitleText);
		String appName = getResources().getString(R.string.app_name);
		text.setText(text.getText().toString().replace("like the app", "like " + appName));
		
		Button dontAskAgainButton = (Button) findViewById(R.id.dontAskAgainBtn);
		dontAskAgainButton.setOnClickListener(this);
		
		Button rateButton = (Button) findViewById(R.id.rate5StarBtn);
		rateButton.setOnClickListener(this);
		
		Button maybeLaterButton = (Button) findViewById(R.id.maybeLaterBtn);
		maybeLaterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every button saves and finishes; only the rate button also opens the store, using the
		// same id extraction and fallback as MainActivity.
		if (v.getId() == R.id.dontAskAgainBtn) {
			lastRatingType = -1;
		} else if (v.getId() == R.id.maybeLaterBtn) {
			startCount = -5;
			lastRatingType = 0;
		} else if (v.getId() == R.id.rate5StarBtn) {
			lastRatingType = 1;
		}
		
		SettingsGlobals.saveRatingParameters(this);
		
		if (v.getId() == R.id.rate5StarBtn) {
			String appID = getResources().getString(R.string.app_url);
			appID = appID.replaceAll("^\\S+?id=", "");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
						+ appID)));
			}
		}
		
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is treated like "maybe later": the counter goes to -5, no choice is
				// recorded, and both are saved.
				startCount = -5;
				lastRatingType = 0;
				SettingsGlobals.saveRatingParameters(this);
				finish();
				// Returning true consumes Back, so the default handling does not run as well.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
