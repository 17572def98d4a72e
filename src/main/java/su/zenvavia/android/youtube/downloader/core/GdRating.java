/*
 * Core's FeedHandler copies the gd:rating average attribute here unchanged, null when that
 * attribute is missing.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The gd:rating of an entry; the average is kept as its raw string.
 */
public class GdRating {
	private String average;

	public String getAverage() {
		return average;
	}
	public void setAverage(String average) {
		this.average = average;
	}
}
