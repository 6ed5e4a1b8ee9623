/*
 * Abstracts a request queue: enqueue Volley requests, cancel them, and clear cached responses.
 */
package com.ralmevel.cloud.android.api.net;

import com.android.volley.Request;

public interface Queue {

    public void add(Request<?> request);

    public void stop();

    public void clearCache();
}
