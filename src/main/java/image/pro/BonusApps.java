/*
 * Lists the titles of the bonus_apps entries and, on a tap, opens the store page for the tapped
 * entry's id. Each entry is split on the bar: the part before it is shown, and the part after it
 * becomes the id parameter of the store address. The tapped list position indexes the same array,
 * and every entry adds exactly one title, so positions and entries stay aligned.
 */
package image.pro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The maker's apps, from the string-array bonus_apps ("Title|store id" each). A tap opens the
 * app's store page.
 */
public class BonusApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_apps);

		final String[] bonusApps = getResources().getStringArray(R.array.bonus_apps);
		ArrayList<String> titles = new ArrayList<String>();
		for (String bonusApp : bonusApps) {
			// split takes a regular expression, so the bar is escaped; for "Cam|a.b" the title is
			// "Cam".
			titles.add(bonusApp.split("\\|")[0]);
		}

		ListView lv = (ListView) findViewById(R.id.bonusAppsList);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, titles));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Index 1 is the text after the first bar, e.g. "a.b" for "Cam|a.b".
				String appID = bonusApps[position].split("\\|")[1];
				// Falls back to the web store page when no app handles market: links.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
				}
			}
		});
	}
}
