/*
 * Edits three preferences kept in the private "Settings" shared preferences: auto-play, the number
 * of search results and the sort order. onCreate copies the stored values into a check box, a text
 * field and a spinner, and onBackPressed writes them back. The screen closes only after the result
 * count parses to a whole number of at least 1. The same key names are read elsewhere, for example
 * "isAutoPlay" by VideoEntryActivity.
 */
package su.zenvavia.android.youtube.downloader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.LinkedList;
import java.util.List;

import su.zenvavia.android.youtube.downloader.core.Core;

public class SettingsActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		// When a key has never been saved, the defaults shown are auto-play off and 10 results.
		SharedPreferences settings = this
				.getSharedPreferences("Settings", MODE_PRIVATE);

		((CheckBox) this.findViewById(R.id.isAutoPlayCheckBox))
				.setChecked(settings.getBoolean("isAutoPlay", false));
		((EditText) this.findViewById(R.id.resultsCountEditText))
				.setText(String.valueOf(settings.getInt("resultsCount", 10)));

		Spinner sortOn = (Spinner) this.findViewById(R.id.sortOnSpinner);
		// The stored "sortOn" value is the position in this list (0 published, 1 view count, 2
		// relevance), so reordering these lines changes what saved values mean.
		final List<String> list = new LinkedList<String>();
		list.add(this.getString(R.string.sortOnPublished));
		list.add(this.getString(R.string.sortOnViewCount));
		list.add(this.getString(R.string.sortOnRelevance));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortOn.setAdapter(dataAdapter);
		sortOn.setSelection(settings.getInt("sortOn", 0));// Default value
	}

	@Override
	public void onBackPressed() {
		SharedPreferences settings = this
				.getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("isAutoPlay",
				((CheckBox) this.findViewById(R.id.isAutoPlayCheckBox))
						.isChecked());

		// Text such as "abc" throws NumberFormatException and "0" fails the range check; both
		// reach the catch, which returns before commit and before super.onBackPressed, so no
		// value, not even the check box, is saved and the screen stays open.
		try {
			int resultsCount = Integer
					.parseInt(((EditText) this
							.findViewById(R.id.resultsCountEditText)).getText()
							.toString());
			if (resultsCount < 1) {
				throw new Exception("results count is out of range (1..)");
			}
			editor.putInt("resultsCount", resultsCount);
		} catch (Exception e) {
			Core.getInstance().showInfoToast(this.getApplicationContext(),
					this.getString(R.string.toastResultsCount));
			return;
		}

		editor.putInt("sortOn",
				((Spinner) this.findViewById(R.id.sortOnSpinner))
						.getSelectedItemPosition());

		// Runs only after all three values are put.
		editor.commit();
		super.onBackPressed();
	}

}
