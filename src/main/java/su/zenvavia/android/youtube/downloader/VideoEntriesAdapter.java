/*
 * Builds the rows of a video list, each showing a thumbnail, title, category, HD and 3D markers
 * and the duration as hh:mm:ss. Each row is inflated from list_item and filled from the VideoEntry
 * at its position. Thumbnails come from a map the caller passes in, keyed by video id.
 */
package su.zenvavia.android.youtube.downloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import su.zenvavia.android.youtube.downloader.core.VideoEntry;

class VideoEntriesAdapter extends ArrayAdapter<VideoEntry> {
	private Activity context;
	private List<VideoEntry> videoEntries;
	/**
	 * The adapter keeps the caller's map and looks bitmaps up on every getView, so a bitmap added
	 * to it later appears once the row is redrawn; a missing key leaves the image empty.
	 */
	private Map<String, Bitmap> thumbnails;

	public VideoEntriesAdapter(Activity context, List<VideoEntry> videoEntries, Map<String, Bitmap> thumbnails) {
		super(context, R.layout.list_item, videoEntries);
		this.context = context;
		this.videoEntries = videoEntries;
		this.thumbnails = thumbnails;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_item, null, true);

		final VideoEntry videoEntry = videoEntries.get(position);
		// A null entry yields the empty inflated row.
		if (videoEntry != null) {
			((ImageView) rowView.findViewById(R.id.list_item_thumbnail))
					.setImageBitmap(thumbnails.get(videoEntry.getMediaGroup()
							.getYtVideoId()));

			((TextView) rowView.findViewById(R.id.list_item_title))
					.setText(" "
							+ videoEntry.getMediaGroup().getMediaTitle()
									.getValue());

			((TextView) rowView.findViewById(R.id.list_item_category))
					.setText(" "
							+ videoEntry.getMediaGroup().getMediaCategory()
									.getLabel());

			((TextView) rowView.findViewById(R.id.list_item_hd))
					.setText(videoEntry.isHD() ? "HD" : "");

			((TextView) rowView.findViewById(R.id.list_item_3d))
					.setText(videoEntry.is3D() ? "  3D" : "");

			// The duration is split into hours, minutes and seconds; for 3725 this gives 1, 125 /
			// 60 = 2 and 125 % 60 = 5, shown as " 01:02:05".
			int videoDuration = videoEntry.getMediaGroup().getYtDuration();
			int hours = videoDuration / 3600;
			int minutes = (videoDuration % 3600) / 60;
			int seconds = (videoDuration % 3600) % 60;
			String hoursS;
			String minutesS;
			String secondsS;
			// Only values up to 9 get a leading zero, so 36000 seconds prints as "10:00:00" and
			// 360000 as "100:00:00".
			if (hours <= 9) {
				hoursS = "0" + hours;
			} else {
				hoursS = "" + hours;
			}
			if (minutes <= 9) {
				minutesS = "0" + minutes;
			} else {
				minutesS = "" + minutes;
			}
			if (seconds <= 9) {
				secondsS = "0" + seconds;
			} else {
				secondsS = "" + seconds;
			}

			((TextView) rowView.findViewById(R.id.list_item_duration))
					.setText(" " + hoursS + ":" + minutesS + ":" + secondsS);
		}
		return rowView;
	}

}
