/*
 * Signals that records are not initialized; all four constructors pass straight to
 * RecordException, but getMessage returns the tr text for the key not_initialized, never any
 * detail message passed in.
 */
package com.ralmevel.cloud.managers.record;

public class RecordIsNotInitializedException extends RecordException {

    public RecordIsNotInitializedException() {
        super();
    }

    public RecordIsNotInitializedException(String detailMessage) {
        super(detailMessage);
    }

    public RecordIsNotInitializedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RecordIsNotInitializedException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getMessage() {
        return tr("not_initialized");
    }

}
