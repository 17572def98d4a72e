package su.zenvavia.android.youtube.downloader.core;

/**
 * Holds no state; it is created for every entry, but nothing reads it.
 */
public class MediaContent {

}
