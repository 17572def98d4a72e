/*
 * Shows one video's details, plays it, and lets the user download one of its formats through the
 * system DownloadManager. onCreate reads videoId, isHD and is3D from the intent, shows a progress
 * dialog and starts a thread that fetches the VideoEntry through Core. On success the thread posts
 * returnRes to the UI thread, which fills the views and sets up the VideoView. On failure it
 * stores the exception in currentException and posts showToastRunnable, which reports it and
 * closes the screen. The download dialog reads the formats and URLs of the loaded videoEntry.
 */
package su.zenvavia.android.youtube.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import su.zenvavia.android.youtube.downloader.core.Core;
import su.zenvavia.android.youtube.downloader.core.VideoEntry;

public class VideoEntryActivity extends Activity {

	/**
	 * Obtained in onCreate and used by the download dialog to enqueue requests.
	 */
	private DownloadManager dm = null;
	/**
	 * Holds the id returned by the most recent DownloadManager.enqueue call.
	 */
	private long enqueue = 0;

	/**
	 * These ids double as dialog ids: the menu items pass them to showDialog and onCreateDialog
	 * switches on them.
	 */
	public static final int MENU_ID_DOWNLOAD = 0;
	public static final int MENU_ID_SHOW_DOWNLOADS = 1;
	private SharedPreferences settings;
	private VideoView videoView;
	private String videoURL;

	private Context context;
	private Thread thread;
	private ProgressDialog progressDialog;
	/**
	 * Set by the background thread just before it posts showToastRunnable, which is the only
	 * reader.
	 */
	private Exception currentException;
	private VideoEntry videoEntry;
	private MediaController mc;
	private boolean isHD = false;
	private boolean is3D = false;

	/**
	 * Runs on the UI thread once the background fetch succeeds. Any exception while filling the
	 * fields dismisses the progress dialog and closes the screen.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				((TextView) findViewById(R.id.video_title))
						.setText(videoEntry.getMediaGroup().getMediaTitle()
								.getValue());
				((TextView) findViewById(R.id.video_category))
						.setText(" "
								+ videoEntry.getMediaGroup().getMediaCategory()
										.getLabel());
				((TextView) findViewById(R.id.video_published_by_when))
						.setText(Html.fromHtml("By <b>"
								+ videoEntry.getAuthor().getName() + "</b> at "
								+ videoEntry.getPublished()));
				((TextView) findViewById(R.id.video_description)).setText(videoEntry
						.getMediaGroup().getMediaDescription().getValue());
				((TextView) findViewById(R.id.video_hd))
						.setText(isHD ? "HD" : "");
				((TextView) findViewById(R.id.video_3d))
						.setText(is3D ? "  3D" : "");
				((RatingBar) findViewById(R.id.ratingBar))
						.setRating(Float.parseFloat(videoEntry.getGdRating()
								.getAverage()));
				((RatingBar) findViewById(R.id.ratingBar)).setIsIndicator(true);
				((TextView) findViewById(R.id.video_views)).setText(""
						+ videoEntry.getYtStatistics().getViewCount() + " "
						+ getString(R.string.info_views));
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
				finish();
				return;
			}

			// The last URL of the hidden media list is the one played; the download dialog indexes
			// the same list in step with getHiddenMediaTypes.
			videoView = (VideoView) findViewById(R.id.videoView);
			videoURL = videoEntry.getHiddenMediaURLs().get(
					videoEntry.getHiddenMediaURLs().size() - 1);
			videoView.setVideoURI(Uri.parse(videoURL));
			mc = new MediaController(context);
			videoView.setMediaController(mc);

			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Restarts the video
							videoView.seekTo(0);
							videoView.start();
						}
					});

			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The progress dialog from onCreate stays up until the media is
							// prepared, so the user waits for both the metadata fetch and the
							// player.
							progressDialog.dismiss();
						}
					});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A playback error also closes the screen, after dismissing the dialog and
					// showing a toast.
					progressDialog.dismiss();
					Core.getInstance().showInfoToast(context,
							"Sorry, video is not supported by player.");
					finish();
					return false;
				}
			});

			// Without auto-play the video waits for the user to start it from the controller.
			if (settings.getBoolean("isAutoPlay", false)) {
				videoView.requestFocus();
				videoView.start();
				mc.show();
			}
		}
	};

	private Runnable showToastRunnable = new Runnable() {
		@Override
		public void run() {
			// The exception types are unrelated, so order does not matter; anything else gets the
			// generic message.
			if (currentException instanceof ParserConfigurationException) {
				Core.getInstance().showInfoToast(context,
						getString(R.string.toast_parsing_problem));
			} else if (currentException instanceof IOException) {
				Core.getInstance().showInfoToast(context,
						getString(R.string.toast_input_output_problem));
			} else if (currentException instanceof SAXException) {
				Core.getInstance().showInfoToast(context,
						getString(R.string.toast_parser_problem));
			} else {
				Core.getInstance().showInfoToast(context,
						getString(R.string.toast_problem_occurred));
			}
			progressDialog.dismiss();
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_entry);

		dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		settings = getSharedPreferences("Settings", MODE_PRIVATE);

		// Missing "isHD" or "is3D" extras read as false.
		final String videoId = getIntent().getExtras().getString("videoId");
		isHD = getIntent().getExtras().getBoolean("isHD");
		is3D = getIntent().getExtras().getBoolean("is3D");

		Runnable viewVideo = new Runnable() {
			@Override
			public void run() {
				try {
					videoEntry = Core.getInstance().getVideo(videoId, 1);

				} catch (Exception e) {
					currentException = e;
					e.printStackTrace();
					runOnUiThread(showToastRunnable);
					return;
				}
				// Reached only when getVideo returned without throwing.
				runOnUiThread(returnRes);
			}
		};

		// The dialog is created before the thread starts, so both result runnables and the player
		// listeners find progressDialog already set.
		progressDialog = ProgressDialog.show(
				context, // context
				getString(R.string.progress_dialog_preparing_to_view_title),
				getString(R.string.progress_dialog_preparing_to_view_text),
				true);

		thread = new Thread(null, viewVideo, "MagentoBackground");
		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_DOWNLOAD, 0, R.string.menu_download)
				.setAlphabeticShortcut('d')
				.setIcon(R.drawable.download)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem menuItem) {
								// Managed dialogs are built by onCreateDialog once per id and then
								// reused, so the quality list reflects videoEntry when download is
								// first chosen.
								showDialog(MENU_ID_DOWNLOAD);
								return false;
							}
						});
		menu.add(Menu.NONE, MENU_ID_SHOW_DOWNLOADS, 0, R.string.menu_downloads)
				.setAlphabeticShortcut('p')
				.setIcon(R.drawable.downloads)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem menuItem) {
								showDialog(MENU_ID_SHOW_DOWNLOADS);
								return false;
							}
						});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case MENU_ID_DOWNLOAD:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.choose_video_quality));
			// The position of each format in this array is the click index, which is also used to
			// pick the URL from getHiddenMediaURLs, so both lists must stay in the same order.
			String[] qualities = new String[videoEntry.getHiddenMediaTypes()
					.size()];
			int counter = 0;
			for (String type : videoEntry.getHiddenMediaTypes()) {
				qualities[counter++] = type;
			}
			builder.setItems(qualities,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int item) {

							// When offline, nothing is enqueued; the message goes to a toast and
							// to infoTextView.
							if (!Core.getInstance().isConnected(context)) {
								Core.getInstance().showInfoToast(
										context,
										VideoEntryActivity.this
												.getString(R.string.check_internet));
								((TextView) VideoEntryActivity.this
										.findViewById(R.id.infoTextView))
										.setText(VideoEntryActivity.this
												.getString(R.string.check_internet));
							} else {
								DownloadManager.Request request = new DownloadManager.Request(
										Uri.parse(videoEntry
												.getHiddenMediaURLs()
												.get(item)));
								request.setVisibleInDownloadsUi(true);
								request.setShowRunningNotification(true);
								// The first resolution label found in the format string becomes
								// the file name tag, for example "720p"; with no match it stays
								// empty and the name ends in ".[].mp4".
								String quality = "";
								if (videoEntry.getHiddenMediaTypes().get(item)
										.contains("240p")) {
									quality = "240p";
								} else if (videoEntry
										.getHiddenMediaTypes()
										.get(item).contains("360p")) {
									quality = "360p";
								} else if (videoEntry
										.getHiddenMediaTypes()
										.get(item).contains("480p")) {
									quality = "480p";
								} else if (videoEntry
										.getHiddenMediaTypes()
										.get(item).contains("720p")) {
									quality = "720p";
								} else if (videoEntry
										.getHiddenMediaTypes()
										.get(item).contains("1080p")) {
									quality = "1080p";
								}
								// Each listed character becomes an underscore; for a title "A/B:
								// C?" the slash, colon and question mark are replaced, giving
								// "A_B_ C_".
								String fileName = videoEntry
										.getMediaGroup()
										.getMediaTitle()
										.getValue()
										.replace("?", "_")
										.replace("&", "_")
										.replace("#", "_")
										.replace("@", "_")
										.replace("/", "_")
										.replace(":", "_")
										.replace("$", "_")
										.replace(";", "_")
										.replace("+", "_")
										.replace("=", "_")
										.replace("\"", "_")
										.replace("^", "_")
										.replace("\\", "_")
										.replace("|", "_")
										.replace("{", "_")
										.replace("}", "_")
										.replace("~", "_")
										.replace("`", "_");
								// The file is saved in the public Downloads folder, for example as
								// "A_B_ C_.[720p].mp4".
								request.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										fileName + ".[" + quality + "].mp4");
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
										| DownloadManager.Request.NETWORK_WIFI);
								request.setMimeType("video/mp4");

								enqueue = dm.enqueue(request);
							}

						}
					});
			return builder.create();
		// Opens the system downloads screen directly and falls through to return null, so no
		// dialog is shown or kept for this id and each selection launches the screen again.
		case MENU_ID_SHOW_DOWNLOADS:
			Intent defineIntent = new Intent();
			defineIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(defineIntent);
			break;
		}
		return null;
	}

}
