/*
 * Checks MainActivity end to end under Robolectric against the video server that TestSite starts.
 * Each search types a query, sets the HD and 3D boxes, clicks Search, waits for the background
 * thread and then reads the info line and the list rows. Page size and sort order come from values
 * written to the Settings preferences before the activity opens. Menu items are driven through
 * TestSite.clickMenu, the network is switched off through the ConnectivityManager shadow, and a
 * closed local port makes the site unreachable.
 */
package su.zenvavia.android.youtube.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startSite() throws Exception {
        // Starts the server only once per JVM and sets videosite.url, which Core reads on every
        // request.
        TestSite.start();
    }

    private static String info(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
    }

    private static MainActivity search(String query, boolean isHD, boolean is3D)
            throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(query);
        ((CheckBox) activity.findViewById(R.id.isHDCheckBox)).setChecked(isHD);
        ((CheckBox) activity.findViewById(R.id.is3DCheckBox)).setChecked(is3D);
        // The click starts the search on the app's background thread, so finishBackgroundWork must
        // run before any assertion reads the results.
        activity.findViewById(R.id.searchButton).performClick();
        TestSite.finishBackgroundWork();
        return activity;
    }

    private static String rowText(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row, so the text read is what the adapter
        // binds for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id))
                .getText().toString();
    }

    @Test
    public void startAsksForASearch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.info_click_search_button), info(activity));
    }

    @Test
    public void startOfflineSaysCheckInternetAndTheButtonStaysInert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Core.isConnected false before the activity starts, so its
        // first info line already asks to check the connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.check_internet), info(activity));

        activity.findViewById(R.id.searchButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchListsOnePageInTheSavedCountAndOrder() throws Exception {
        // resultsCount 2 asks for two rows a page and sortOn 1 picks ORDER_BY[1], viewCount, so
        // the three guitar matches come back as rows 1-2 of 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putInt("resultsCount", 2).putInt("sortOn", 1).commit();
        MainActivity activity = search("guitar", false, false);

        assertEquals("Shown 1-2 videos from 3", info(activity));
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // by view count, most first
        assertEquals(" Guitar Lesson for Beginners", rowText(list, 0, R.id.list_item_title));
        assertEquals(" Education", rowText(list, 0, R.id.list_item_category));
        assertEquals("HD", rowText(list, 0, R.id.list_item_hd));
        assertEquals("", rowText(list, 0, R.id.list_item_3d));
        assertEquals(" 00:21:50", rowText(list, 0, R.id.list_item_duration));
        assertEquals(" Q&A: How to tune a guitar?", rowText(list, 1, R.id.list_item_title));

        // the thumbnail is the site's image, not the grey placeholder
        ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_item_thumbnail);
        int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5);
        // VideoSite paints each thumbnail one colour at saturation 0.6, never a grey, so a grey or
        // an empty pixel means the site's image was not shown.
        assertTrue(pixel != 0xff9e9e9e && pixel != 0);
    }

    @Test
    public void searchKeepsOnlyHDAnd3DVideosWhenTheBoxesAreChecked() throws Exception {
        // An empty query sends no words, which every video matches, and with no saved count a page
        // holds 10, so the HD box alone leaves 14 videos shown as 1-10.
        MainActivity activity = search("", true, false);
        assertEquals("Shown 1-10 videos from 14", info(activity));

        ((CheckBox) activity.findViewById(R.id.is3DCheckBox)).setChecked(true);
        // Search is clicked again on the same activity; with both boxes checked the site returns
        // only the 3 videos that are both HD and 3D.
        activity.findViewById(R.id.searchButton).performClick();
        TestSite.finishBackgroundWork();
        assertEquals("Shown 1-3 videos from 3", info(activity));
        ListView list = activity.getListView();
        assertEquals("  3D", rowText(list, 2, R.id.list_item_3d));
        // sort 0: newest first
        assertEquals(" Space Station Tour in 3D", rowText(list, 0, R.id.list_item_title));
        assertEquals(" 00:19:48", rowText(list, 0, R.id.list_item_duration));
    }

    @Test
    public void searchWithoutMatchSaysNoItems() throws Exception {
        // No toast is expected: an empty result is not an error, and the info line and the empty
        // list report it instead.
        MainActivity activity = search("nosuchword", false, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.no_items), info(activity));
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void searchWhenTheSiteDoesNotAnswerShowsTheInputOutputToast() throws Exception {
        String site = System.getProperty(TestSite.URL_PROPERTY);
        int closedPort;
        // A port from ServerSocket(0) is free and is closed again at once, so nothing is expected
        // to answer there and Core's request fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(TestSite.URL_PROPERTY, "http://localhost:" + closedPort);
        try {
            MainActivity activity = search("guitar", false, false);
            assertEquals(activity.getString(R.string.toast_input_output_problem),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.no_items), info(activity));
        } finally {
            // Restored in finally; left pointing at the closed port, it would also keep
            // TestSite.start from launching anything, since start returns whenever the property is
            // set, and later tests would fail.
            System.setProperty(TestSite.URL_PROPERTY, site);
        }
    }

    /** Clicks Next or Previous and returns the info line of the page it loads */
    private static String page(MainActivity activity, int menuId) throws InterruptedException {
        TestSite.clickMenu(activity, menuId);
        TestSite.finishBackgroundWork();
        return info(activity);
    }

    @Test
    public void nextAndPreviousStepByTheSavedCountWithinTheTotal() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putInt("resultsCount", 7).commit();
        MainActivity activity = search("", false, false);
        // With 7 a page and 25 in total, Next moves the start to 8, 15 and 22; the last page holds
        // 25 - 21 = 4 videos, and Next there leaves it at 22-25.
        assertEquals("Shown 1-7 videos from 25", info(activity));
        assertEquals("Shown 8-14 videos from 25", page(activity, MainActivity.MENU_ID_NEXT));
        assertEquals("Shown 15-21 videos from 25", page(activity, MainActivity.MENU_ID_NEXT));
        assertEquals("Shown 22-25 videos from 25", page(activity, MainActivity.MENU_ID_NEXT));
        assertEquals("Shown 22-25 videos from 25", page(activity, MainActivity.MENU_ID_NEXT));
        // Previous steps back by 7 the same way and stops at 1.
        assertEquals("Shown 15-21 videos from 25", page(activity, MainActivity.MENU_ID_PREVIOUS));
        assertEquals("Shown 8-14 videos from 25", page(activity, MainActivity.MENU_ID_PREVIOUS));
        assertEquals("Shown 1-7 videos from 25", page(activity, MainActivity.MENU_ID_PREVIOUS));
        assertEquals("Shown 1-7 videos from 25", page(activity, MainActivity.MENU_ID_PREVIOUS));
    }

    @Test
    public void tappingARowOpensTheVideoWithItsIdAndMarks() throws Exception {
        MainActivity activity = search("coral", false, false);
        ListView list = activity.getListView();
        // Row 0 of the coral search is expected to be an HD and 3D video; its id and both flags go
        // to VideoEntryActivity as extras.
        shadowOf(list).performItemClick(0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ww8Ee5Ss0Aa", intent.getStringExtra("videoId"));
        assertTrue(intent.getBooleanExtra("isHD", false));
        assertTrue(intent.getBooleanExtra("is3D", false));
    }

    @Test
    public void menuOpensDownloadsSettingsAndAbout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TestSite.clickMenu(activity, MainActivity.MENU_ID_SHOW_DOWNLOADS);
        // getNextStartedActivity takes the intent off the shadow's queue, so each check sees only
        // the intent of the click just made.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(activity).getNextStartedActivity().getAction());

        TestSite.clickMenu(activity, MainActivity.MENU_ID_SETTINGS);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestSite.clickMenu(activity, MainActivity.MENU_ID_ABOUT);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        String text = ((TextView) about.findViewById(R.id.dialogTextView)).getText().toString();
        assertTrue(text.contains(activity.getString(R.string.dialog_about_text_jsoup)));
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal that the button posted, before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_quit_text),
                shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back alone never finishes the activity; only the dialog's positive button does.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
