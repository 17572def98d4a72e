/*
 * Core's FeedHandler adds each entry when its start tag opens and sets the three counts from the
 * openSearch elements; a count the feed lacks stays 0.
 */
package su.zenvavia.android.youtube.downloader.core;

import java.util.LinkedList;
import java.util.List;

/**
 * One page of the videos feed: its entries and the feed's openSearch totals.
 */
public class VideoFeed {
	/**
	 * Returned live by the getter, which is how the handler fills it; entries keep document order.
	 */
	private List<VideoEntry> videoEntries = new LinkedList<VideoEntry>();
	private int totalResults;
	private int startIndex;
	private int itemsPerPage;

	public List<VideoEntry> getVideoEntries() {
		return videoEntries;
	}
	public int getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getItemsPerPage() {
		return itemsPerPage;
	}
	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}
}
