/*
 * Builds GData addresses for a search or for a single video and hands them to parse, which streams
 * the reply into a FeedHandler that fills a new VideoFeed. getVideo then reads the watch page with
 * Jsoup for its stream links. Both hosts go through site on every call, so the videosite.url
 * property can change between requests. The shared instance holds no fields.
 */
package su.zenvavia.android.youtube.downloader.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reaches the video site: searches its GData (v2) videos feed, fetches one entry with the streams
 * that its watch page lists, and answers the small questions that the activities ask.
 */
public class Core {

	/**
	 * The site's addresses. The Java system property "videosite.url" (for example
	 * http://localhost:8080) points both at another address.
	 */
	private static final String FEED_SITE = "http://gdata.youtube.com";
	private static final String WATCH_SITE = "http://www.youtube.com";
	/** The API's orderby values, by position in SettingsActivity's sort list */
	private static final String[] ORDER_BY = { "published", "viewCount", "relevance" };

	private static Core instance;

	public static synchronized Core getInstance() {
		if (instance == null) {
			instance = new Core();
		}
		return instance;
	}

	/**
	 * False both when no network is active, where getActiveNetworkInfo gives null, and when one
	 * exists but is not connected.
	 */
	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void showInfoToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fetches one page of the videos feed for the query; hd and 3d narrow it only when set.
	 */
	public VideoFeed getVideos(String query, boolean isHD, boolean is3D,
			int startIndex, int count, int sort, int format)
			throws ParserConfigurationException, IOException, SAXException {
		// The query is form-encoded, so "guitar lesson" goes out as q=guitar+lesson and an empty
		// query as q= with no words. sort indexes ORDER_BY, so only 0 to 2 work; any other value
		// throws ArrayIndexOutOfBoundsException before a request is made. startIndex counts from
		// 1.
		StringBuilder url = new StringBuilder(site(FEED_SITE))
				.append("/feeds/api/videos?v=2&q=")
				.append(URLEncoder.encode(query, "UTF-8"))
				.append("&start-index=").append(startIndex)
				.append("&max-results=").append(count)
				.append("&orderby=").append(ORDER_BY[sort])
				.append("&format=").append(format);
		if (isHD) {
			url.append("&hd=true");
		}
		if (is3D) {
			url.append("&3d=true");
		}
		return parse(url.toString());
	}

	/**
	 * Fetches the entry of one video, then the streams that its watch page lists, each as a URL
	 * and a type label such as "MP4 360p", in the same order.
	 */
	public VideoEntry getVideo(String videoId, int format)
			throws ParserConfigurationException, IOException, SAXException {
		String id = URLEncoder.encode(videoId, "UTF-8");
		// An unknown id comes back as an HTTP error, which openStream raises as an IOException; a
		// reply holding no entry element would make get(0) throw IndexOutOfBoundsException.
		VideoEntry videoEntry = parse(
				site(FEED_SITE) + "/feeds/api/videos/" + id + "?v=2&format=" + format)
				.getVideoEntries().get(0);
		// Only anchors with an href inside the element whose id is streams count; absUrl resolves
		// a relative href such as /videoplayback?v=X&quality=360p against the watch page address,
		// and Jsoup has already decoded &amp; to &.
		for (Element stream : Jsoup.connect(site(WATCH_SITE) + "/watch?v=" + id)
				.get().select("#streams a[href]")) {
			// A page without such links leaves both lists empty and the entry is still returned,
			// so callers must allow for no streams.
			videoEntry.getHiddenMediaURLs().add(stream.absUrl("href"));
			videoEntry.getHiddenMediaTypes().add(stream.text());
		}
		return videoEntry;
	}

	private static String site(String address) {
		return System.getProperty("videosite.url", address);
	}

	private static VideoFeed parse(String url)
			throws ParserConfigurationException, IOException, SAXException {
		VideoFeed videoFeed = new VideoFeed();
		InputStream in = new URL(url).openStream();
		try {
			// A parser from the default factory is not namespace-aware, so qName carries the
			// prefix as written, and names such as media:thumbnail match only documents using
			// these same prefixes.
			SAXParserFactory.newInstance().newSAXParser()
					.parse(in, new FeedHandler(videoFeed));
		} finally {
			in.close();
		}
		return videoFeed;
	}

	/**
	 * Fills a VideoFeed from an Atom feed, or from a single entry, by qualified element names.
	 */
	private static class FeedHandler extends DefaultHandler {
		private final VideoFeed videoFeed;
		private final StringBuilder text = new StringBuilder();
		private VideoEntry entry;

		FeedHandler(VideoFeed videoFeed) {
			this.videoFeed = videoFeed;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Cleared at each start tag, so at an end tag text holds what followed the innermost
			// start; for the leaf elements read here that is their whole content.
			text.setLength(0);
			if (qName.equals("entry")) {
				entry = new VideoEntry();
				videoFeed.getVideoEntries().add(entry);
			} else if (entry == null) {
				// Before the first entry, tags such as the feed's own id, title and author name
				// are skipped here and in endElement, so they never reach an entry.
				return;
			} else if (qName.equals("media:category")) {
				entry.getMediaGroup().getMediaCategory()
						.setLabel(attributes.getValue("label"));
			} else if (qName.equals("media:thumbnail")) {
				MediaThumbnail thumbnail = new MediaThumbnail();
				thumbnail.setUrl(attributes.getValue("url"));
				entry.getMediaGroup().getMediaThumbnails().add(thumbnail);
			} else if (qName.equals("yt:duration")) {
				// A yt:duration without a seconds attribute gives parseInt(null), and its
				// NumberFormatException ends the whole parse.
				entry.getMediaGroup().setYtDuration(
						Integer.parseInt(attributes.getValue("seconds")));
			} else if (qName.equals("gd:rating")) {
				entry.getGdRating().setAverage(attributes.getValue("average"));
			} else if (qName.equals("yt:statistics")) {
				entry.getYtStatistics().setViewCount(
						attributes.getValue("viewCount"));
			} else if (qName.equals("yt:hd")) {
				entry.setHD(true);
			} else if (qName.equals("yt:threed")) {
				entry.set3D(true);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String value = text.toString().trim();
			if (entry == null) {
				// Read only outside entries; a value that is not an integer throws
				// NumberFormatException.
				if (qName.equals("openSearch:totalResults")) {
					videoFeed.setTotalResults(Integer.parseInt(value));
				} else if (qName.equals("openSearch:startIndex")) {
					videoFeed.setStartIndex(Integer.parseInt(value));
				} else if (qName.equals("openSearch:itemsPerPage")) {
					videoFeed.setItemsPerPage(Integer.parseInt(value));
				}
			} else if (qName.equals("entry")) {
				entry = null;
			} else if (qName.equals("id")) {
				entry.setId(value);
			} else if (qName.equals("published")) {
				entry.setPublished(value);
			} else if (qName.equals("updated")) {
				entry.setUpdated(value);
			} else if (qName.equals("name")) {
				entry.getAuthor().setName(value);
			} else if (qName.equals("media:title")) {
				entry.getMediaGroup().getMediaTitle().setValue(value);
			} else if (qName.equals("media:description")) {
				entry.getMediaGroup().getMediaDescription().setValue(value);
			} else if (qName.equals("yt:videoid")) {
				entry.getMediaGroup().setYtVideoId(value);
			}
		}
	}
}
