/*
 * Loads offer icons into image views on AsyncTaskManager's worker and caches each decoded bitmap
 * by address. releaseLater schedules the cache to be emptied on the main thread five seconds
 * later, and stopReleasingCache cancels that. A screen that comes back within the delay therefore
 * reuses its icons.
 */
package com.nativex.monetization.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.nativex.monetization.communication.AsyncTaskManager;

/** Offer icons, each downloaded once and kept until the cache is released. */
public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();
    private static final int RELEASE_DELAY = 5 * 1000;
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the posted release.
     */
    private final Runnable release = cache::clear;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void setImage(final ImageView view, final String url) {
        AsyncTaskManager.execute(() -> {
            // Checked on the single worker, so two queued requests for one address download once:
            // the second finds the first's entry.
            Bitmap bitmap = cache.get(url);
            if (bitmap == null) {
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // ConcurrentHashMap rejects null values, so a stream that does not decode makes
                // put throw, and the view receives null.
                cache.put(url, bitmap);
            }
            return bitmap;
        }, view::setImageBitmap);
    }

    public void releaseLater() {
        // Removing first restarts the delay, so only the latest call's timer stands.
        mainThread.removeCallbacks(release);
        mainThread.postDelayed(release, RELEASE_DELAY);
    }

    public void stopReleasingCache() {
        mainThread.removeCallbacks(release);
    }
}
