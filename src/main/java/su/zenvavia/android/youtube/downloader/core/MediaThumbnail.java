/*
 * Core's FeedHandler makes one per media:thumbnail tag, copying its url attribute unchanged.
 */
package su.zenvavia.android.youtube.downloader.core;

/**
 * One media:thumbnail of a media group: the address of its image.
 */
public class MediaThumbnail {
	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
