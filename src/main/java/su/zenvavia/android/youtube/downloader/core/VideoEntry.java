/*
 * Holds one video entry as a mutable bean. Nested parts such as the title, author and media group
 * are built with the object and edited through their getters, while the id, timestamps and flags
 * are set directly. Only the id and the two timestamp strings start as null.
 */
package su.zenvavia.android.youtube.downloader.core;

import java.util.LinkedList;
import java.util.List;

public class VideoEntry {
	private String id;
	/**
	 * Published and updated are kept as raw strings, with no parsing or format check.
	 */
	private String published;
	private String updated;
	private List<Category> categories = new LinkedList<Category>();
	private Title title = new Title();
	private Content content = new Content();
	private Link mobileLink = new Link();
	private Author author = new Author();
	private GdComments gdComments = new GdComments();
	private MediaGroup mediaGroup = new MediaGroup();
	private GdRating gdRating = new GdRating();
	private YtStatistics ytStatistics = new YtStatistics();
    /**
     * Can be replaced through setHiddenMediaURLs, which stores the given list itself, so passing
     * null makes the getter return null.
     */
    private List<String> hiddenMediaURLs = new LinkedList<String>();
    /**
     * Has no setter, so it is filled only by adding to the list the getter returns.
     */
    private List<String> hiddenMediaTypes = new LinkedList<String>() ;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean isHD = false;
    private boolean is3D = false;
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPublished() {
		return published;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public String getUpdated() {
		return updated;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public List<Category> getCategories() {
		return categories;
	}
	public Title getTitle() {
		return title;
	}
	public Content getContent() {
		return content;
	}
	public Link getMobileLink() {
		return mobileLink;
	}
	public Author getAuthor() {
		return author;
	}
	public GdComments getGdComments() {
		return gdComments;
	}
	public MediaGroup getMediaGroup() {
		return mediaGroup;
	}
	public GdRating getGdRating() {
		return gdRating;
	}
	public YtStatistics getYtStatistics() {
		return ytStatistics;
	}
    public List<String> getHiddenMediaURLs() {
        return hiddenMediaURLs;
    }

    public void setHiddenMediaURLs(List<String> hiddenMediaURLs) {
        this.hiddenMediaURLs = hiddenMediaURLs;
    }

    public List<String> getHiddenMediaTypes() {
        return hiddenMediaTypes;
    }

    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean isHD) {
        this.isHD = isHD;
    }

    public boolean is3D() {
        return is3D;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }
}
