/*
 * Walks an exception's cause chain to the ExoPlayer invalid-response-code exception and returns
 * its HTTP status. It returns 0 when the chain ends, loops on itself, or holds no such exception.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.support.annotation.NonNull;

import com.google.android.exoplayer.upstream.HttpDataSource;

public class ErrorHelper {
    public static int getStatusCodeFromError(@NonNull Throwable ex) {
        while ((ex != null) &&
                (ex.getClass() != HttpDataSource.InvalidResponseCodeException.class) &&
                (ex != ex.getCause())
        ) {
            ex = ex.getCause();
        }

        return (ex instanceof HttpDataSource.InvalidResponseCodeException) ? ((HttpDataSource.InvalidResponseCodeException) ex).responseCode : 0;
    }

}
