/*
 * Wraps a shared Volley RequestQueue so that every request added through it carries one private
 * tag object. Because of that tag, stop cancels only requests added through this wrapper, while
 * clearCache empties the shared queue's whole cache.
 */
package com.ralmevel.cloud.android.api.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyQueue implements Queue {

    private RequestQueue mRequestQueue;
    private Object mTag;

    public VolleyQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
        mTag = new Object();
    }

    @Override
    public void add(Request<?> request) {
        request.setTag(mTag);
        mRequestQueue.add(request);
    }

    @Override
    public void stop() {
        mRequestQueue.cancelAll(mTag);
    }

    @Override
    public void clearCache() {
        mRequestQueue.getCache().clear();
    }
}
