package com.ralmevel.cloud.android.api.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Builds the app's Volley request queue. Volley's default stack uses HttpURLConnection, so the
 * process-wide CookieHandler applies to every request.
 */
public class VolleyBall {

    private VolleyBall() {}

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext());
    }
}
