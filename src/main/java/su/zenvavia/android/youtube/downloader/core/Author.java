/*
 * Holds the name that Core's FeedHandler reads from a name element inside an entry.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The author of an entry.
 */
public class Author {
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
