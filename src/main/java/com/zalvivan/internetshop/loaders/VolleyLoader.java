/*
 * Builds a single Volley request queue on the first getInstance and hands the same queue to every
 * caller after that. The contexts of later calls are ignored. The synchronized accessor keeps two
 * threads from each building a queue.
 */
package com.zalvivan.internetshop.loaders;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue of the app, made on the application context.
 */
public class VolleyLoader {

    private static VolleyLoader instance;

    private final RequestQueue requestQueue;

    private VolleyLoader(Context context) {
        // The application context keeps the long-lived queue from holding an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyLoader getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyLoader(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
