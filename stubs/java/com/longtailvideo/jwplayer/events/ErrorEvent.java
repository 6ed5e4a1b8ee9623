// Stand-in for com.longtailvideo.jwplayer.events.ErrorEvent of the JW Player Android SDK (not served
// by any registry): a playback error with its message and cause.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {
    private final String message;
    private final Exception exception;

    public ErrorEvent(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
