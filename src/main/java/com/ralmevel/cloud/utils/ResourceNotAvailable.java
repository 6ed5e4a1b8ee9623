/*
 * Checked exception whose message is always the localized text LF.tre gives for error, no_stream,
 * msg.
 */
package com.ralmevel.cloud.utils;

import com.galleza.localization.LF;

public class ResourceNotAvailable extends Exception {
    public ResourceNotAvailable() {
        super();
    }

    public ResourceNotAvailable(String message) {
        super(message);
    }

    public ResourceNotAvailable(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceNotAvailable(Throwable cause) {
        super(cause);
    }

    /**
     * Messages passed to the constructors are ignored here; only a given cause is kept.
     */
    @Override
    public String getMessage() {
        return LF.tre("error", "no_stream", "msg");
    }
}
