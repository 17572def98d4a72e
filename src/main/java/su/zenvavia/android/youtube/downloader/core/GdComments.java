/*
 * Empty class with no fields or methods, so its instances hold no state.
 */
package su.zenvavia.android.youtube.downloader.core;

public class GdComments {

}
