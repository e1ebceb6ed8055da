/*
 * Turns a URL into a bitmap. The shared loader first checks its memory cache; on a miss it starts
 * a thread that downloads and decodes the image, caches it and posts the result to the main
 * thread. displayImage tags the view with its URL, so a late result only lands on a view that
 * still carries that URL.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from their URL on a background thread, keeps them in a memory cache, and hands
 * them to an ImageView or a callback on the main thread.
 */
public class ImageLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    /**
     * Created lazily by getInstance, which ignores its context argument.
     */
    private static ImageLoader instance;

    /**
     * The budget is an eighth of the heap's maximum, counted in bytes because sizeOf returns each
     * bitmap's byte count; a 256 MB heap, for example, allows 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Bound to the main looper, so every callback runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static void displayImage(Context context, final ImageView imageView, String url) {
        // Setting the tag before the load lets the callback drop a result meant for a view that
        // has since been bound to another URL, as happens with recycled list rows.
        imageView.setTag(url);
        Bitmap bitmap = getInstance(context).loadBitmap(url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String url) {
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        displayImage(context, imageView, url);
    }

    /**
     * Returns the cached bitmap at once, or null and loads it; the callback (may be null) then gets
     * the bitmap, or null when the load failed.
     */
    public Bitmap loadBitmap(final String url, final BitmapCallback callback) {
        // An empty or null URL still answers the callback, posted like a failed download with a
        // null bitmap, so callers see one asynchronous path.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(null, url);
                    }
                });
            }
            return null;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return cached;
        }
        // Each miss starts its own thread, so two requests for the same URL made before it is
        // cached both download it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Failed loads are not cached, so the next request for that URL tries again.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(bitmap, url);
                        }
                    });
                }
            }
        }).start();
        return null;
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on reading keep a stalled server from holding
            // the thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            // An I/O failure yields null, which callers get as a failed load; decodeStream
            // likewise returns null for data it cannot decode.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
