/*
 * Runs a paged video search. The search button and the Previous and Next menu items set the shared
 * query, filter, startIndex, count and sort fields on the UI thread, then start a background
 * thread that runs getVideoEntries. That method fetches a feed through Core, loads one thumbnail
 * per video id into the map handed to the list adapter, and posts returnRes back to the UI thread.
 * returnRes refills the adapter, writes the shown range and dismisses the progress dialog. Fetch
 * failures are stored in currentException and reported by showToastRunnable before the empty
 * result is shown, and tapping a row opens VideoEntryActivity for that entry.
 */
package su.zenvavia.android.youtube.downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import su.zenvavia.android.youtube.downloader.core.Core;
import su.zenvavia.android.youtube.downloader.core.VideoEntry;
import su.zenvavia.android.youtube.downloader.core.VideoFeed;

/**
 * MainActivity class is the main activity class of the program. This activity
 * shows search dialog window, list of found video entries and opens
 * VideoEntryActivity for the selected video.
 */
public class MainActivity extends ListActivity {

    /**
     * Constant indicating that the menu item with this id should show a next
     * page of videos
     */
    public static final int MENU_ID_NEXT = 0;
    /**
     * Constant indicating that the menu item with this id should show a
     * previous page of videos
     */
    public static final int MENU_ID_PREVIOUS = 1;
    /**
     * Constant indicating that the menu item with this id should show an about
     * dialog window of the application
     */
    public static final int MENU_ID_ABOUT = 2;
    /**
     * Constant indicating that the menu item with this id should show an exit
     * dialog window of the application
     */
    public static final int MENU_ID_EXIT = 3;
    /**
     * Constant indicating that the menu item with this id should show a DM
     * downloads activity
     */
    public static final int MENU_ID_SHOW_DOWNLOADS = 4;
    /**
     * Constant indicating that the menu item with this id should show a
     * settings dialog window
     */
    public static final int MENU_ID_SETTINGS = 6;

    /**
     * Entries of the last fetch. getVideoEntries replaces this list with a new one on the
     * background thread, and onListItemClick indexes into it by row position.
     */
    private List<VideoEntry> videoEntries = new LinkedList<VideoEntry>();
    private VideoEntriesAdapter videoEntriesAdapter;
    /**
     * Calls getVideoEntries with the query field as it stands when the thread runs, so each search
     * or page change only has to store its values and start a new thread on this runnable.
     */
    private Runnable viewVideoEntries;
    /**
     * Feed of the last successful fetch, or null before any fetch and after a failed one;
     * returnRes reads its start, page size and total to build the range text, and Next reads its
     * total.
     */
    private VideoFeed videoFeed;
    private SharedPreferences settings;
    private DownloadManager dm;
    /**
     * 1-based index of the first result to request; reset by a search and moved by Previous and
     * Next.
     */
    private int startIndex = 1;
    /**
     * Page size requested from Core. It is refreshed from the resultsCount setting just before
     * every fetch, after Next or Previous has already used the old value to move startIndex.
     */
    private int count = 10;
    /**
     * Sort option read from the sortOn setting and passed to Core unchanged.
     */
    private int sort = 0;
    /**
     * Last search text; Previous and Next reuse it rather than reading the search field again.
     */
    private String query = "";
    /**
     * HD and 3D filters are captured from the checkboxes only when the search button is pressed,
     * so paging keeps the filters of that search.
     */
    private boolean isHD = false;
    private boolean is3D = false;
    /**
     * Assigned on the UI thread right after the fetch thread starts, and dismissed by returnRes.
     */
    private ProgressDialog progressDialog;
    /**
     * Thumbnail bitmaps keyed by video id; this map is handed to the adapter in onCreate, and
     * getVideoEntries clears and refills it on every fetch.
     */
    private Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Window features have to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);

        dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        // The "resultsCount" and "sortOn" keys are read from this file before every fetch.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);

        // The adapter gets the initial entry list and the thumbnail map; returnRes later refills
        // the adapter through clear and add.
        this.videoEntriesAdapter = new VideoEntriesAdapter(this, videoEntries,
                thumbnails);
        setListAdapter(this.videoEntriesAdapter);

        viewVideoEntries = new Runnable() {
            @Override
            public void run() {
                getVideoEntries(query);
            }
        };

        // Connectivity is checked once here. When offline at start, only the info text is set and
        // the search button gets no listener for the life of this activity instance.
        if (!Core.getInstance().isConnected(context)) {
            TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
            infoTextView.setText(getString(R.string.check_internet));
        } else {
            Button button = (Button)findViewById(R.id.searchButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time, since the connection can drop after the
                    // activity was created.
                    if (!Core.getInstance().isConnected(context)) {
                        Core.getInstance().showInfoToast(context,
                                getString(R.string.check_internet));

                        TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
                        infoTextView.setText(getString(R.string.check_internet));
                    } else {
                        // Hides the soft keyboard before the modal progress dialog covers the
                        // screen.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                findViewById(R.id.searchEditText)
                                        .getWindowToken(), 0);

                        EditText searchTextEdit = (EditText)findViewById(R.id.searchEditText);
                        query = searchTextEdit.getText().toString();

                        CheckBox hdCheckBox = (CheckBox)findViewById(R.id.isHDCheckBox);
                        isHD = hdCheckBox.isChecked();
                        
                        CheckBox is3dCheckBox = (CheckBox)findViewById(R.id.is3DCheckBox);
                        is3D = is3dCheckBox.isChecked();

                        // A new search always starts from the first page. Indexes are 1-based, so
                        // pages start at 1, 1 + count, 1 + 2 * count and so on.
                        startIndex = 1;
                        // Settings are read after startIndex is reset, so the first page already
                        // uses the current page size and sort.
                        count = settings.getInt("resultsCount", 10);
                        sort = settings.getInt("sortOn", 0);

                        // The dialog can be shown after the thread starts: returnRes dismisses it
                        // on the UI thread, which is busy with this handler until progressDialog
                        // has been assigned.
                        Thread thread = new Thread(null, viewVideoEntries,
                                "MagentoBackground");
                        thread.start();
                        progressDialog = ProgressDialog
                                .show(context,
                                        getString(R.string.progress_dialog_searching_videos_title),
                                        getString(R.string.progress_dialog_searching_text),
                                        true);
                    }
                }
            });

            TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
            infoTextView.setText(getString(R.string.info_click_search_button));

            // Keeps the keyboard hidden when the window first opens.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; the activity ends only from the exit
        // dialog's positive button.
        showDialog(MENU_ID_EXIT);
    }

    /** Shows the loaded video entries and the range info after a search */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            if (videoEntries != null && videoEntries.size() > 0) {
                videoEntriesAdapter.notifyDataSetChanged();
                // The adapter is cleared and then refilled by iterating videoEntries in order, so
                // that row positions line up with the indexes onListItemClick reads from
                // videoEntries.
                videoEntriesAdapter.clear();
                for (VideoEntry videoEntry : videoEntries) {
                    videoEntriesAdapter.add(videoEntry);
                }

                int maxResult;
                // The last shown index is the feed start plus its page size minus 1, clipped to
                // the total. For start 11, 10 a page and 15 in total, 20 exceeds 15, so the range
                // reads 11-15.
                if (videoFeed.getStartIndex() + videoFeed.getItemsPerPage() - 1 <= videoFeed
                        .getTotalResults()) {
                    maxResult = videoFeed.getStartIndex()
                            + videoFeed.getItemsPerPage() - 1;
                } else {
                    maxResult = videoFeed.getTotalResults();
                }
                TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
                // Text has the form: info_shown text, start, dash, last index, info_videos_from
                // text, total.
                infoTextView.setText(new StringBuilder(getString(R.string.info_shown)).append(" ")
                        .append(videoFeed.getStartIndex()).append("-").append(maxResult).append(" ")
                        .append(getString(R.string.info_videos_from)).append(" ")
                        .append(videoFeed.getTotalResults()).toString());
            } else {
                videoEntriesAdapter.clear();
                TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
                infoTextView.setText(R.string.no_items);
            }

            // The dialog is dismissed on both branches, so an empty or failed fetch also releases
            // the screen.
            progressDialog.dismiss();
            videoEntriesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Written on the background thread just before showToastRunnable is posted, and read by that
     * runnable on the UI thread.
     */
    private Exception currentException;

    /**
     * Receives the VideoFeed object from Core, stores the result and loads the
     * thumbnails of its entries
     * @param query the search text
     */
    private void getVideoEntries(String query) {
        // A failed fetch leaves no feed and no entries, so the last page is not shown again.
        videoFeed = null;
        videoEntries = new LinkedList<VideoEntry>();
        try {
            // Every argument comes from fields the UI thread set before starting this thread.
            videoFeed = Core.getInstance().getVideos(query, isHD, is3D, startIndex, count, sort, 1);
            videoEntries = videoFeed.getVideoEntries();

        } catch (ParserConfigurationException pce) {
            currentException = pce;
            runOnUiThread(showToastRunnable);
        } catch (IOException ioe) {
            currentException = ioe;
            runOnUiThread(showToastRunnable);
        } catch (SAXException se) {
            currentException = se;
            runOnUiThread(showToastRunnable);
        } catch (NullPointerException npe) {
            currentException = npe;
            runOnUiThread(showToastRunnable);
        }

        // Clearing first drops the bitmaps of the previous page before this page's thumbnails are
        // loaded.
        thumbnails.clear();

        for (VideoEntry videoEntry : videoEntries) {
            // Entries without any thumbnail get the bundled placeholder with no network access.
            if (videoEntry.getMediaGroup().getMediaThumbnails().isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.empty_bitmap);
                thumbnails.put(videoEntry.getMediaGroup().getYtVideoId(),
                        bitmap);
            } else {
                // Only the first thumbnail of each entry is loaded.
                String urlString = videoEntry.getMediaGroup()
                        .getMediaThumbnails().get(0).getUrl();
                // A null or empty URL leaves no map entry for that id, and an id already in the
                // map keeps its first bitmap, so a video repeated within one page is downloaded
                // only once.
                if (urlString != null && !urlString.equals("")
                        && !thumbnails.containsKey(videoEntry
                                .getMediaGroup().getYtVideoId())) {
                    Bitmap bitmap = null;

                    try {                        
                        URL thumbnailURL = new URL(urlString);
                        // A malformed URL, a network error or content that is not an InputStream
                        // all throw into the catch below, which stores the placeholder instead.
                        InputStream thumbnailStream = (InputStream)thumbnailURL.getContent();
                        try {
                            bitmap = BitmapFactory.decodeStream(thumbnailStream);
                        } finally {
                            // The finally block closes the stream even when decoding throws.
                            thumbnailStream.close();
                        }
                    } catch (Exception e) {
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.empty_bitmap);
                    }

                    thumbnails.put(videoEntry.getMediaGroup().getYtVideoId(),
                            bitmap);
                }
            }
        }

        // When the fetch failed, this is posted after showToastRunnable from the same thread, so
        // the toast is shown before the list is emptied.
        runOnUiThread(returnRes);
    }

    /** Shows a toast matching the type of the current exception */
    private Runnable showToastRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks go from the specific parser and I/O types to a generic message, which also
            // covers the NullPointerException case.
            if (currentException instanceof ParserConfigurationException)
                Core.getInstance().showInfoToast(context,
                        getString(R.string.toast_parsing_problem));
            else if (currentException instanceof IOException)
                Core.getInstance().showInfoToast(context,
                        getString(R.string.toast_input_output_problem));
            else if (currentException instanceof SAXException)
                Core.getInstance().showInfoToast(context,
                        getString(R.string.toast_parser_problem));
            else
                Core.getInstance().showInfoToast(context,
                        getString(R.string.toast_problem_occurred));

            currentException.printStackTrace();
        }
    };

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // Offline taps only show a toast and start no activity.
        if (!Core.getInstance().isConnected(context)) {
            Core.getInstance().showInfoToast(context,
                    getString(R.string.check_internet));
        } else {
            Intent intent = new Intent(context, VideoEntryActivity.class);
            Bundle bundle = new Bundle();
            // The HD and 3D flags sent come from the tapped entry itself, not from the search
            // checkboxes.
            bundle.putString("videoId", videoEntries.get(position)
                    .getMediaGroup().getYtVideoId());
            bundle.putBoolean("isHD", videoEntries.get(position).isHD());
            bundle.putBoolean("is3D", videoEntries.get(position).is3D());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Previous and Next move by the count of the page shown, then read the "resultsCount" setting
     * for the page they load. Both reuse the last query, HD and 3D flags, and reload the current
     * page when they cannot move.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Previous follows the same flow as the search button, except that it keeps the last query
        // and filters and steps startIndex back instead of resetting it.
        menu.add(Menu.NONE, MENU_ID_PREVIOUS, 0, R.string.menu_previous)
                .setAlphabeticShortcut('p')
                .setIcon(R.drawable.previous)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (!Core.getInstance().isConnected(context)) {
                                    Core.getInstance().showInfoToast(
                                            context,
                                            getString(R.string.check_internet));

                                    TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
                                    infoTextView
                                            .setText(getString(R.string.check_internet));
                                } else {
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            findViewById(R.id.searchEditText)
                                                    .getWindowToken(), 0);

                                    // Moves back by the count of the page shown, never below 1.
                                    // With 10 a page, from 11 it goes to 1; from 1 it stays on 1.
                                    if (startIndex - count > 0) {
                                        startIndex -= count;
                                    } else {
                                        startIndex = 1;
                                    }
                                    count = settings.getInt("resultsCount", 10);
                                    sort = settings.getInt("sortOn", 0);

                                    Thread thread = new Thread(null,
                                            viewVideoEntries,
                                            "MagentoBackground");
                                    thread.start();
                                    progressDialog = ProgressDialog
                                            .show(context,
                                                    getString(R.string.progress_dialog_searching_videos_title),
                                                    getString(R.string.progress_dialog_searching_text),
                                                    true);
                                }
                                // Returning false leaves the item unconsumed, so the platform's
                                // usual menu handling still runs after this listener.
                                return false;
                            }
                        });

        menu.add(Menu.NONE, MENU_ID_NEXT, 0, R.string.menu_next)
                .setAlphabeticShortcut('n')
                .setIcon(R.drawable.next)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (!Core.getInstance().isConnected(context)) {
                                    Core.getInstance().showInfoToast(
                                            context,
                                            getString(R.string.check_internet));

                                    TextView infoTextView = (TextView)findViewById(R.id.infoTextView);
                                    infoTextView
                                            .setText(getString(R.string.check_internet));
                                } else {
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            findViewById(R.id.searchEditText)
                                                    .getWindowToken(), 0);

                                    // Advances by the count of the page shown while the next
                                    // start is within the total. For example, with 10 a page,
                                    // start 1 with 10 results stays on 1, and start 1 with 11
                                    // moves to 11. Before any fetch, or after a failed one,
                                    // videoFeed is null and the current start is fetched again.
                                    if (videoFeed != null
                                            && startIndex + count <= videoFeed
                                                    .getTotalResults()) {
                                        startIndex += count;
                                    }
                                    // startIndex has already moved by the old count; if
                                    // resultsCount changed in settings, the new size starts there.
                                    // With 10 a page changed to 20, Next from 1 moves to 11 and
                                    // then loads 11 to 30.
                                    count = settings.getInt("resultsCount", 10);
                                    sort = settings.getInt("sortOn", 0);

                                    Thread thread = new Thread(null,
                                            viewVideoEntries,
                                            "MagentoBackground");
                                    thread.start();
                                    progressDialog = ProgressDialog
                                            .show(context,
                                                    getString(R.string.progress_dialog_searching_videos_title),
                                                    getString(R.string.progress_dialog_searching_text),
                                                    true);
                                }
                                return false;
                            }
                        });

        // About goes through showDialog, so the dialog is built in onCreateDialog under the
        // MENU_ID_ABOUT id.
        menu.add(Menu.NONE, MENU_ID_ABOUT, 0, R.string.menu_about)
                .setAlphabeticShortcut('a')
                .setIcon(R.drawable.about)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                showDialog(MENU_ID_ABOUT);
                                return false;
                            }
                        });
        
        menu.add(Menu.NONE, MENU_ID_SETTINGS, 0, R.string.menu_settings)
                .setAlphabeticShortcut('s')
                .setIcon(R.drawable.settings)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // New settings take effect at the next fetch, because count and
                                // sort are read only just before one starts.
                                Intent intent = new Intent(getApplicationContext(),
                                        SettingsActivity.class);
                                startActivity(intent);
                                return false;
                            }
                        });

        menu.add(Menu.NONE, MENU_ID_SHOW_DOWNLOADS, 0, R.string.menu_downloads)
                .setAlphabeticShortcut('d')
                .setIcon(R.drawable.downloads)
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Routed through showDialog even though no dialog appears; the
                                // MENU_ID_SHOW_DOWNLOADS case in onCreateDialog starts the
                                // downloads view instead.
                                showDialog(MENU_ID_SHOW_DOWNLOADS);
                                return false;
                            }
                        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        // Ids are the menu constants. showDialog creates a dialog once per id and reuses it until
        // removeDialog is called for that id.
        switch (id) {
            case MENU_ID_ABOUT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_about_title);

                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog, null);
                TextView textView = (TextView)layout
                        .findViewById(R.id.dialogTextView);
                // Html.fromHtml turns the markup into styled text, and the LinkMovementMethod set
                // below makes its links tappable.
                textView.setText(Html
                        .fromHtml("<b>ACME</b><br/><b>YouTube Downloader</b><br/><br/>"
                                + getString(R.string.dialog_about_text_version)
                                + "<br/>&copy; 2012 "
                                + getString(R.string.dialog_about_text_developer)
                                + "<br/><br/>"
                                + getString(R.string.dialog_about_text_contacts)
                                + ":"
                                + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href='mailto:support@downloader.example'>support@downloader.example</a>"
                                + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href='http://downloader.example'>http://downloader.example</a>"
                                + "<br/><br/>"
                                + getString(R.string.dialog_about_text_jsoup)
                                + ":<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href='http://jsoup.org/license'>http://jsoup.org/license</a>"));
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                builder.setView(layout);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // removeDialog drops the cached instance, so the about text is
                                // built again the next time it is shown.
                                removeDialog(MENU_ID_ABOUT);
                            }
                        });
                // With cancelable off, the about dialog closes only through its Ok button.
                builder.setCancelable(false);
                dialog = builder.create();
                break;

            // The exit dialog is never removed, so the first instance built is reused on every
            // later back press; its negative button only cancels it.
            case MENU_ID_EXIT:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_quit_text);
                builder.setPositiveButton(R.string.dialog_quit_button_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.dialog_quit_button_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setCancelable(false);
                dialog = builder.create();
                break;

            case MENU_ID_SHOW_DOWNLOADS:
                // No dialog is created for this id, so null is returned and the next request runs
                // this case again, opening the system downloads view each time.
                Intent i = new Intent();
                i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(i);
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

}
