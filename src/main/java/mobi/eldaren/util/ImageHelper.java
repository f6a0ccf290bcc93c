/*
 * Points NetworkImageViews at remote urls through the shared CacheImageLoader that Api holds, and
 * evicts one url or the whole cache. A refresh removes the url from the loader and blanks the view
 * before the ordinary load runs. This gets past both the cached copy and the view's own same-url
 * check. parseImage only hands the url back.
 */
package mobi.eldaren.util;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.network.Api;
import mobi.eldaren.network.CacheImageLoader;

/**
 * Loads remote images into NetworkImageViews through Api's CacheImageLoader.
 */
public class ImageHelper {

    /**
     * Shows defaultResId (0 = nothing) while the image loads and when it fails, then the image.
     */
    public static void loadImage(String url, int defaultResId, NetworkImageView view) {
        // Both images are set before the url, because setImageUrl may start the load at once and
        // must already know what to show while waiting and on failure.
        view.setDefaultImageResId(defaultResId);
        view.setErrorImageResId(defaultResId);
        view.setImageUrl(url, Api.getInstance().getImageLoader());
    }

    /**
     * With refresh true the url is first dropped from the caches and from the view, so the image
     * is fetched again even when the view already shows that url.
     */
    public static void loadImage(String url, int defaultResId, NetworkImageView view, boolean refresh) {
        if (refresh) {
            CacheImageLoader imageLoader = Api.getInstance().getImageLoader();
            imageLoader.removeItem(url);
            view.setImageUrl(null, imageLoader);
        }
        loadImage(url, defaultResId, view);
    }

    /**
     * The url of the image to load on a screen screenWidth pixels wide. The server has one size
     * per image, so the url is used as it is for every kind (1 post photo, 5 competition banner).
     */
    public static String parseImage(int screenWidth, int kind, String url) {
        return url;
    }

    /**
     * Empties the memory and disk image caches, e.g. after a new avatar or cover was uploaded.
     */
    public static void clearCache() {
        Api.getInstance().getImageLoader().clearAll();
    }
}
