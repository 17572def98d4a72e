/*
 * Takes the trimmed text of media:title; the Atom title element is not read.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The media:title of a media group.
 */
public class MediaTitle {
	private String value;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
