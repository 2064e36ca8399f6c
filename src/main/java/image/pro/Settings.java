/*
 * Shows a settings screen where six image-search filter categories are picked with a row of top
 * buttons, and one option per category is picked from a single-choice list. The choices live in
 * one shared string, Globals.filteringOptions, made of category=value pairs joined by "~". That
 * string is filled with defaults when empty, rewritten on each list click and saved through
 * SettingsGlobals. Each option in the fixed table is "value:caption": the value goes into the
 * shared string and the caption is shown in the list.
 */
package image.pro;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Settings extends MainActivity {
	/**
	 * Category order fixes both the top-button numbering (topButton1 is index 0) and the keys
	 * looked up in filteringOptions and in the shared string.
	 */
	private static String[] filteringCategory = new String[] {"size", "shape", "color", "style", "people", "filter"};
	
	/**
	 * Per category, options are separated by "::", each written as "value:caption", and the first
	 * one is the default. For example ":any size" has an empty value and the caption "any size",
	 * while "strict:strict filtering" has the value "strict".
	 */
	static private final HashMap<String, String> filteringOptions = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			this.put("size", ":any size::imagesize-small:small::imagesize-medium:medium::imagesize-large:large::imagesize-wallpaper:wallpaper");
			this.put("shape", ":any layout::aspect-square:square::aspect-wide:wide::aspect-tall:tall");
			this.put("color", ":any color::color-bw:black and white::color-color:full colors");
			this.put("style", ":any style::photo-photo:photograph::photo-graphics:illustration");
			this.put("people", ":any type::face-face:just faces::face-portrait:head & shoulders::face-nonportrait:other");
			this.put("filter", "off:no filtering::demote:moderate filtering::strict:strict filtering");
		}
	};

	/**
	 * Entries of the category now shown, still in "value:caption" form; the adapter reads this
	 * list directly, so a change reaches the screen only after notifyDataSetChanged.
	 */
	private ArrayList<String> options = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		
		// The shared string is filled first because prepareFilteringList reads it to pick the
		// checked row.
		this.initializeFilteringOptions();
		this.initializeTopButtons();
		// The adapter is created here, so the displayFilteringOptions call after it can notify the
		// adapter of the loaded options.
		this.prepareFilteringList();
		this.displayFilteringOptions(currentCategory);
		
		Button doneButton = (Button)findViewById(R.id.doneButton);

		doneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			finish();
			}
		});
	}
	
	/**
	 * Looks up the ids topButton1 to topButton6 by reflection on R.id, one per category, labels
	 * each button with its category name and routes its clicks to topButtonClicked. A missing id
	 * or view just skips that button, because any exception is swallowed.
	 */
	private void initializeTopButtons() {
		for (int i = 0; i < filteringCategory.length; i++) {
			String fieldName = "topButton" + (i+1);
			try {
				Field field = R.id.class.getField(fieldName);
				int fieldId = field.getInt(null);

				Button button = (Button)findViewById(fieldId);
				if (button != null) {
					String caption = filteringCategory[i];
					button.setText(caption);
					button.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							topButtonClicked(v);
						}});
				}
			}
			catch (Exception e) {}
		}
		setSelectedCategory(currentCategory);
	}
	

	/**
	 * Index into filteringCategory of the category now shown; it starts at 0, the size category.
	 */
	int currentCategory = 0;
	
	/**
	 * Maps the clicked button's id to its 0-based category; an unknown id leaves -1 and changes
	 * nothing. Otherwise it reloads the options, moves the highlight and checks the stored
	 * option's row, e.g. clicking topButton6 with "filter=strict" stored shows the filter options
	 * and checks row 2.
	 */
	private void topButtonClicked(View v) {
		int category = -1;
		if (v.getId() == R.id.topButton1) {
			category = 0;
		} else if (v.getId() == R.id.topButton2) {
			category = 1;
		} else if (v.getId() == R.id.topButton3) {
			category = 2;
		} else if (v.getId() == R.id.topButton4) {
			category = 3;
		} else if (v.getId() == R.id.topButton5) {
			category = 4;
		} else if (v.getId() == R.id.topButton6) {
			category = 5;
		}

		if (category >= 0) {
			currentCategory = category;
			this.displayFilteringOptions(category);
			this.setSelectedCategory(category);
			
			if (this.filteringList != null) {
				int filteringOptionId = this.getFilteringOptionId(currentCategory);
				this.filteringList.setItemChecked(filteringOptionId, true);
			}
		}
	}
	
	/**
	 * Highlights the one button whose category matches and clears the others; an out-of-range
	 * category clears all six.
	 */
	private void setSelectedCategory(int category) {
		for (int i = 1; i <= filteringCategory.length; i++) {
			int j = i - 1;  // j=0,1,2,3,4,5; i=1,2,3,4,5,6
			this.setHighlight(i, (j == category));
		}
	}

	/**
	 * Resolves the ids highlightN and topButtonN by reflection, where N is the 1-based button
	 * number even though the parameter is called category. When selected, the highlight view gets
	 * a colored background and the label turns black; otherwise the highlight is transparent and
	 * the label gray. If either view is missing nothing changes, and reflection failures are
	 * ignored.
	 */
	@SuppressWarnings("deprecation")
	private void setHighlight(int category, boolean visible) {
		String highlightFieldName = "highlight" + category;
		String buttonFieldName = "topButton" + category;
		try {
			Field highlightField = R.id.class.getField(highlightFieldName);
			Field buttonField = R.id.class.getField(buttonFieldName);
			int highlightFieldId = highlightField.getInt(null);
			int buttonFieldId = buttonField.getInt(null);
			
			View highlightView = findViewById(highlightFieldId);
			Button button = (Button)findViewById(buttonFieldId);
			if (highlightView != null && button != null)
				if (visible) {
					highlightView.setBackgroundColor(Color.rgb(0x33, 0xb5, 0xe5));
					button.setTextColor(Color.BLACK);}
				else {
					highlightView.setBackgroundColor(Color.TRANSPARENT);
					button.setTextColor(Color.rgb(0x55, 0x55, 0x55));
				}
		}
		catch (Exception e) {}		
	}

	/**
	 * Replaces the shown entries with the category's "::"-separated options; an index past the end
	 * keeps the old entries but still refreshes the adapter.
	 */
	private void displayFilteringOptions(int category) {
		if (category < filteringCategory.length) {
			String categoryName = filteringCategory[category];

			options.clear();
			// For "color" this yields three entries: ":any color", "color-bw:black and white" and
			// "color-color:full colors".
			String[] optionsList = filteringOptions.get(categoryName).split("::");
			for (String option : optionsList) {
				options.add(option);
			}
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adapter over the options list; rows use the platform checkable list row, and which row is
	 * checked is kept by the ListView's choice mode, not by the adapter.
	 */
	public class OptionsListAdapter extends BaseAdapter {
		  @Override
		  public int getCount() {return options.size();}

		  @Override
		  public Object getItem(int position) {return null;}

		  @Override
		  public long getItemId(int position) {return 0;}

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    // A recycled row is reused when given, and it is always rebound because it still
		    // carries another position's caption.
		    if (convertView == null)
		      convertView = newView(position, parent);
		    bindView(position, convertView);
		    return convertView;
		  }

		  private View newView(int position, ViewGroup parent) {
		    return getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		  }

		  /**
		   * Shows only the caption after the colon. Splitting ":any size" gives "" and "any size",
		   * two parts, so the caption shows; an entry with no colon, or with a second colon in its
		   * caption, shows an empty row.
		   */
		  private void bindView(int position, View view) {
			  String optionName = options.get(position);
			  String captionName = "";
			  String[] optionParts = optionName.split(":");
			  if (optionParts.length == 2) {
				  captionName = optionParts[1];
			  }
			  TextView textView = (TextView) view.findViewById(android.R.id.text1);
		      textView.setText(captionName);
		  }
	}
	
	/**
	 * Both stay null until prepareFilteringList runs, which is why displayFilteringOptions and
	 * topButtonClicked check them first.
	 */
	private OptionsListAdapter adapter = null;
	private ListView filteringList = null;
	@SuppressLint("NewApi")
	public void prepareFilteringList() {
		filteringList = (ListView) findViewById(R.id.filteringList);
		filteringList.setFastScrollEnabled(true);

		adapter = new OptionsListAdapter();
		filteringList.setAdapter(adapter);
		
		filteringList.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
						String categoryName = filteringCategory[currentCategory];
						// Keeps the part before the first colon, which is "" for the "any"
						// options, so choosing "any size" stores "size=".
						String optionValue = options.get(position).split(":")[0];
						setFilteringOption(categoryName, optionValue);						
				}});

		filteringList.setClickable(true);
		filteringList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		// Checks the row of the option already stored for the starting category.
		int optionId = getFilteringOptionId(currentCategory);
		filteringList.setItemChecked(optionId, true);
	}
	
	/**
	 * Rebuilds the shared string segment by segment: segments without "=" are dropped, the one
	 * whose name matches case-insensitively gets the new value, and the others are copied
	 * unchanged. A category missing from the string is not added. For example "size=~filter=off"
	 * with demote chosen under filter becomes "size=~filter=demote", which is then saved.
	 */
	private void setFilteringOption(String categoryName, String optionValue) {
		String[] categoryList = Globals.filteringOptions.split("~");
		String filteringOptions = "";
		for (String category : categoryList) {
			if (category.contains("=")) {
				String[] categoryParts = category.split("=");
				
				if (filteringOptions.length() > 0) filteringOptions += "~";
				
				if (categoryParts[0].equalsIgnoreCase(categoryName))  // replace the value with the new option
					filteringOptions += categoryName + "=" + optionValue;
				else  // keep the old value
					filteringOptions += category;
					
			}
		}
		Globals.filteringOptions = filteringOptions;
		SettingsGlobals.saveFilteringOptions(this);
	}
	
	/**
	 * Returns the list row of the stored value for a category, or 0 for an out-of-range category,
	 * a missing entry or an unknown value. Every stored segment is scanned, so if a category
	 * appears twice the later one wins. With "filter=strict" the filter options off, demote and
	 * strict give row 2.
	 */
	private int getFilteringOptionId(int category) {
		if (category >= 0 && category < filteringCategory.length) {
			String categoryName = filteringCategory[category];

			String[] optionsList = filteringOptions.get(categoryName).split("::");
			if (optionsList.length < 1) return 0;  // should never get here -- default to the first option
			else {
				int id = 0;
				String[] categoryList = Globals.filteringOptions.split("~");
				for (String categoryListValue : categoryList) {
					if (categoryListValue.contains("=")) {
						String[] categoryParts = categoryListValue.split("=");
						String storedCategory = categoryParts[0];
						// "size=".split("=") drops the trailing empty string and leaves only
						// "size", so a missing second part means an empty stored value, which
						// matches row 0 of an "any" option.
						String filteringOption = categoryParts.length > 1 ? categoryParts[1] : "";
						if (storedCategory.equalsIgnoreCase(categoryName))  { // find the index of the stored option
							for (int i = 0; i < optionsList.length; i++) {
								String option = optionsList[i].split(":")[0];
								if (option.equalsIgnoreCase(filteringOption)) {
									id = i;
								}
							}
						}
					}
				}
				return id;
			}
		}
		return 0;
	}

	/**
	 * Fills the shared string only when it is empty, taking each category's first option value,
	 * then saves it. The result is "size=~shape=~color=~style=~people=~filter=off", since only the
	 * filter table's first option has a non-empty value.
	 */
	private void initializeFilteringOptions() {
		if (Globals.filteringOptions.length() > 0) return;  // filtering options are already set (read from file), don't touch

		// populate the filtering options with default values
		Globals.filteringOptions = "";
		for (int i = 0; i < filteringCategory.length; i++) {
			if (i > 0) Globals.filteringOptions += "~";
			
			String categoryName = filteringCategory[i];
			Globals.filteringOptions += categoryName + "=";
			
			String[] optionsList = filteringOptions.get(categoryName).split("::");
			String defaultFilteringOption = optionsList[0].split(":")[0];
			Globals.filteringOptions += optionsList.length > 0 ? defaultFilteringOption : "";
		}
		 
		 SettingsGlobals.saveFilteringOptions(this);
	}
}
