/*
 * Receives a safe-region result from script code running in a WebView and passes it to a request
 * queued on the player object in a. The work is posted to the Handler because methods marked
 * @JavascriptInterface are called on a background thread rather than the thread that owns the
 * views.
 */
package com.longtailvideo.jwplayer.core.a;

import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.i;

import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    /**
     * This field must be set before the script first calls onSafeRegion, because run reads it
     * without a null check.
     */
    public i a;
    private Handler handler;

    public c(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public final void onSafeRegion(final String outputJson) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                i player = c.this.a;
                // If no request is waiting, the result is discarded.
                if (!player.k.isEmpty()) {
                    try {
                        // Converts the region from dp to pixels and hands it to the oldest pending request
                        JSONObject region = new JSONObject(outputJson);
                        // 10 dp at density 1.5 gives 15 px, and because the int
                        // cast truncates, 3 dp gives 4.
                        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("x"),
                                player.a_4.getResources().getDisplayMetrics());
                        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("y"),
                                player.a_4.getResources().getDisplayMetrics());
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("width"),
                                player.a_4.getResources().getDisplayMetrics());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("height"),
                                player.a_4.getResources().getDisplayMetrics());
                        // poll runs only after all four values parse, so on a JSONException from
                        // malformed JSON or a missing key the request stays queued and receives
                        // the next result.
                        player.k.poll().a(x, y, width, height);
                    } catch (JSONException e) {
                        Log.e("SAFEREGION", "Could not parse output of getSafeRegion().");
                    }
                }
            }
        });
    }
}
