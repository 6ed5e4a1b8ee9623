// Stand-in for com.google.android.exoplayer.upstream.HttpDataSource of ExoPlayer v1 (no longer
// served by any registry): only its error for an HTTP answer with a bad status code.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource {
    class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
