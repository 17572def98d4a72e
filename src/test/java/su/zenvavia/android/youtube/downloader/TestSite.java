/*
 * start must run before any activity fetches, since Core reads the property at each request; the
 * other two helpers end by idling the main looper so posted UI work is done before assertions.
 */
package su.zenvavia.android.youtube.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

/**
 * Starts the stand-in video site of stubs/ once for the test JVM and points the app at it, and
 * drives the app the way a user does: its menu items and the end of its background work.
 */
final class TestSite {

    static final String URL_PROPERTY = "videosite.url";

    static void start() throws Exception {
        // The class-wide lock makes check and launch atomic; any set property, even one a test set
        // by hand, skips the launch.
        synchronized (System.class) {
            if (System.getProperty(URL_PROPERTY) != null) {
                return;
            }
            // The relative stubs path needs the tests to run from the project directory; port 0
            // lets the system pick a free port.
            Process site = new ProcessBuilder(
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/VideoSite.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
            // Blocks until the first output line, VideoSite listening on port N; the text after
            // the last space is N.
            String line = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
            System.setProperty(URL_PROPERTY,
                    "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1));
        }
    }

    /** Waits for the app's "MagentoBackground" thread, then runs what it posted to the UI thread */
    static void finishBackgroundWork() throws InterruptedException {
        // Joins only threads still alive now.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MagentoBackground")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickMenu(Activity activity, int itemId) {
        activity.openOptionsMenu();
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
