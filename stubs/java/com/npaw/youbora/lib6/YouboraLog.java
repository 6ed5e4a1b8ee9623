// Stand-in for com.npaw.youbora.lib6.YouboraLog of the NPAW Youbora analytics library (not served
// by any registry): the library's log, written to the Android log.
package com.npaw.youbora.lib6;

import android.util.Log;

public class YouboraLog {
    private static final String TAG = "Youbora";

    public static void error(Exception exception) {
        Log.e(TAG, String.valueOf(exception), exception);
    }
}
