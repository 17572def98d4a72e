/*
 * Core's FeedHandler sets the label from the label attribute of media:category, not its text.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * The media:category of a media group; its label is shown to the user.
 */
public class MediaCategory {
	private String label;

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
