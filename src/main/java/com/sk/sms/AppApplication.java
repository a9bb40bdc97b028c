/*
 * Sets up process-wide state when the app starts: onCreate records the instance for static access
 * and launches a RegionListDataTransfer. The Volley request queue and image loader are created
 * lazily on first use. getImageLoader builds on getRequestQueue, so images and screen requests
 * share one queue, and screens submit work through addToRequestQueue.
 */
package com.sk.sms;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sk.sms.datatransfer.RegionListDataTransfer;

/**
 * The app's Application: keeps itself as the instance and the Volley queue and image loader
 * shared by the screens.
 */
public class AppApplication extends Application {

    private static AppApplication mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any activity is created, so getInstance already returns this object when
        // screens such as the product search call it.
        mInstance = this;
        new RegionListDataTransfer(this).execute();
    }

    public static synchronized AppApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context rather than an activity, so the single queue is not
            // tied to any one screen's lifetime.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default LruCache sizeOf of 1 per entry, this holds at most 20 bitmaps
                // keyed by URL and evicts the least recently used one.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
