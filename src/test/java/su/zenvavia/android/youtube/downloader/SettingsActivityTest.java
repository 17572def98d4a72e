/*
 * Checks that SettingsActivity shows the Settings preferences and writes them back only when Back
 * is pressed, and that an invalid results count blocks the save.
 */
package su.zenvavia.android.youtube.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    @Test
    public void showsTheSettingsAndSavesThemOnBack() {
        // sortOn 2 should show the relevance item, the same position that Core's ORDER_BY maps to
        // relevance.
        settings().edit().putInt("resultsCount", 15).putInt("sortOn", 2).commit();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        CheckBox autoPlay = (CheckBox) activity.findViewById(R.id.isAutoPlayCheckBox);
        EditText count = (EditText) activity.findViewById(R.id.resultsCountEditText);
        Spinner sortOn = (Spinner) activity.findViewById(R.id.sortOnSpinner);
        // Nothing is saved for isAutoPlay, so the box starts unchecked.
        assertFalse(autoPlay.isChecked());
        assertEquals("15", count.getText().toString());
        assertEquals(activity.getString(R.string.sortOnRelevance), sortOn.getSelectedItem());

        autoPlay.setChecked(true);
        count.setText("20");
        sortOn.setSelection(1);
        // Back is what saves; the values are read back from the preferences file, and the activity
        // then finishes.
        activity.onBackPressed();

        assertTrue(settings().getBoolean("isAutoPlay", false));
        assertEquals(20, settings().getInt("resultsCount", 0));
        assertEquals(1, settings().getInt("sortOn", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCountThatIsNotANumberOfAtLeastOneSavesNothing() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) activity.findViewById(R.id.isAutoPlayCheckBox)).setChecked(true);
        // Both texts go through the same activity: abc is not a number and 0 is below the minimum
        // of 1. Each time a toast appears, nothing at all is written, not even the checked
        // auto-play box, and the screen stays open.
        for (String count : new String[] { "abc", "0" }) {
            ((EditText) activity.findViewById(R.id.resultsCountEditText)).setText(count);
            activity.onBackPressed();

            assertEquals(activity.getString(R.string.toastResultsCount),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(settings().contains("resultsCount"));
            assertFalse(settings().contains("isAutoPlay"));
            assertFalse(activity.isFinishing());
        }
    }
}
