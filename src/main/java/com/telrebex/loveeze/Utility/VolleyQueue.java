package com.telrebex.loveeze.Utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. Each queue starts a cache thread and four network threads that run
 * until it is stopped, so screens and lists add their requests here instead of starting their own.
 */
public class VolleyQueue {
    private static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
