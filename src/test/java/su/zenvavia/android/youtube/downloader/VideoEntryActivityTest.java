/*
 * Opens VideoEntryActivity under Robolectric with the extras MainActivity sends and checks what it
 * shows, plays and downloads for videos served by TestSite's server. open waits for the background
 * fetch before returning, so each test starts from a loaded screen or, for an unknown id, a
 * closing one. Downloads are checked on the DownloadManager shadow, which records requests instead
 * of sending them.
 */
package su.zenvavia.android.youtube.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoEntryActivityTest {

    @Before
    public void startSite() throws Exception {
        TestSite.start();
    }

    private static VideoEntryActivity open(String videoId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEntryActivity.class)
                .putExtra("videoId", videoId).putExtra("isHD", true).putExtra("is3D", false);
        // setup runs the activity through create, start and resume, so the fetch is underway;
        // finishBackgroundWork then waits for it.
        VideoEntryActivity activity = Robolectric.buildActivity(VideoEntryActivity.class, intent)
                .setup().get();
        TestSite.finishBackgroundWork();
        return activity;
    }

    private static String text(VideoEntryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVideoAndPlaysItsLastStreamWhenAutoPlayIsOn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putBoolean("isAutoPlay", true).commit();
        VideoEntryActivity activity = open("Pz4Kd8Vn3Ye");

        assertEquals("Guitar Lesson for Beginners", text(activity, R.id.video_title));
        assertEquals(" Education", text(activity, R.id.video_category));
        // The published time is shown as the raw string from the entry, since Core stores it
        // unparsed.
        assertEquals("By stringschool at 2011-11-20T12:00:00.000Z",
                text(activity, R.id.video_published_by_when));
        assertEquals("Your first chords on the guitar, slowly, with the fingering on screen.",
                text(activity, R.id.video_description));
        assertEquals("HD", text(activity, R.id.video_hd));
        assertEquals("", text(activity, R.id.video_3d));
        // The rating arrives as a string such as 4.8 and is shown as stars; the view count shows
        // as its raw number followed by views.
        assertEquals(4.8f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals("512004 views", text(activity, R.id.video_views));

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // Auto-play takes the last stream of the watch page, here 720p.
        assertTrue(video.getVideoURIString().endsWith("/videoplayback?v=Pz4Kd8Vn3Ye&quality=720p"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void anUnknownVideoShowsAToastAndClosesTheScreen() throws Exception {
        // unknown is not in VideoSite's data, so the feed request gets 404 and Core throws
        // IOException; the activity reports it and finishes instead of showing an empty screen.
        VideoEntryActivity activity = open("unknown");
        assertEquals(activity.getString(R.string.toast_input_output_problem),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadEnqueuesTheChosenQualityUnderASafeName() throws Exception {
        VideoEntryActivity activity = open("Xb7Lm2Qw9Rt");
        TestSite.clickMenu(activity, VideoEntryActivity.MENU_ID_DOWNLOAD);
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        // Labels are the link texts of the watch page in page order, so item 1 is the second
        // stream, 360p.
        assertEquals("MP4 360p", qualities.getListView().getAdapter().getItem(1));
        shadowOf(qualities).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // the stand-in DownloadManager numbers requests from 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/videoplayback?v=Xb7Lm2Qw9Rt&quality=360p"));
        // The title Q&A: How to tune a guitar? turns into Q_A_ How to tune a guitar_: the &, the
        // colon and the ? become underscores while spaces stay, and the quality and .mp4 follow.
        assertTrue(request.getDestination().getPath()
                .endsWith("/Download/Q_A_ How to tune a guitar_.[360p].mp4"));
        assertEquals("video/mp4", request.getMimeType());
    }

    @Test
    public void downloadOfflineSaysCheckInternet() throws Exception {
        VideoEntryActivity activity = open("Xb7Lm2Qw9Rt");
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away only after the entry has loaded, so the quality dialog still
        // opens; choosing item 0 then gives the toast and info line and no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSite.clickMenu(activity, VideoEntryActivity.MENU_ID_DOWNLOAD);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.check_internet), text(activity, R.id.infoTextView));
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void downloadsMenuOpensTheSystemDownloads() throws Exception {
        VideoEntryActivity activity = open("Xb7Lm2Qw9Rt");
        TestSite.clickMenu(activity, VideoEntryActivity.MENU_ID_SHOW_DOWNLOADS);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
