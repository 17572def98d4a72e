/*
 * Core's FeedHandler copies the viewCount attribute as text, so the count is never parsed or
 * checked here.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The yt:statistics of an entry; the view count is kept as its raw string.
 */
public class YtStatistics {
	private String viewCount;

	public String getViewCount() {
		return viewCount;
	}
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
}
