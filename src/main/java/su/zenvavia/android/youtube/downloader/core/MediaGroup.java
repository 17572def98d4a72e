/*
 * Holds one group of media data as a mutable bean. Most parts are created along with the object
 * and reached only through getters, so callers fill them in place. Keywords, duration and video id
 * are plain values set through setters.
 */
package su.zenvavia.android.youtube.downloader.core;

import java.util.LinkedList;
import java.util.List;

public class MediaGroup {

	private MediaCategory mediaCategory = new MediaCategory();
	/**
	 * Returned live by the getter and has no setter, so entries are appended to this list
	 * directly. It starts empty, not null.
	 */
	private List<MediaContent> mediaContents = new LinkedList<MediaContent>();
	private MediaDescription mediaDescription = new MediaDescription();
	/**
	 * Null until setMediaKeywords is called, unlike the object fields, which are never null.
	 */
	private String mediaKeywords;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaRestriction mediaRestriction = new MediaRestriction();
	private List<MediaThumbnail> mediaThumbnails = new LinkedList<MediaThumbnail>();
	private MediaTitle mediaTitle = new MediaTitle();
	/**
	 * Stays 0 until setYtDuration is called.
	 */
	private int ytDuration;
    private String ytVideoId;
    private MediaLicense mediaLicense = new MediaLicense();
	
	
	public MediaCategory getMediaCategory() {
		return mediaCategory;
	}
	public List<MediaContent> getMediaContents() {
		return mediaContents;
	}
	public MediaDescription getMediaDescription() {
		return mediaDescription;
	}
	public String getMediaKeywords() {
		return mediaKeywords;
	}
	public void setMediaKeywords(String mediaKeywords) {
		this.mediaKeywords = mediaKeywords;
	}
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	public MediaRestriction getMediaRestriction() {
		return mediaRestriction;
	}
	public List<MediaThumbnail> getMediaThumbnails() {
		return mediaThumbnails;
	}
	public MediaTitle getMediaTitle() {
		return mediaTitle;
	}
	public int getYtDuration() {
		return ytDuration;
	}
	public void setYtDuration(int ytDuration) {
		this.ytDuration = ytDuration;
	}
	public String getYtVideoId() {
		return ytVideoId;
	}
	public void setYtVideoId(String ytVideoId) {
		this.ytVideoId = ytVideoId;
	}

    public MediaLicense getMediaLicense() {
        return mediaLicense;
    }
}
