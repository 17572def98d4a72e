/*
 * Takes the trimmed text of media:description, as Core's FeedHandler reads it.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The media:description of a media group.
 */
public class MediaDescription {
	private String value;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
