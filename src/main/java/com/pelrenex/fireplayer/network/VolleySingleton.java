/*
 * The queue is built lazily by the first getInstance call, from the context
 * CustomApplicationClass.getAppContext returns. Every later call shares that same queue.
 */
package com.pelrenex.fireplayer.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelrenex.fireplayer.activities.CustomApplicationClass;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleton {

    private static VolleySingleton sInstance;

    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(CustomApplicationClass.getAppContext());
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}
