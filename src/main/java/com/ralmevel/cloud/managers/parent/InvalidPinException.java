/*
 * Checked exception for a new PIN that breaks the format rules; every constructor passes its
 * arguments straight to ParentBaseException.
 */
package com.ralmevel.cloud.managers.parent;

public class InvalidPinException extends ParentBaseException {
    public InvalidPinException() {
    }

    public InvalidPinException(String message) {
        super(message);
    }

    public InvalidPinException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPinException(Throwable cause) {
        super(cause);
    }

    protected InvalidPinException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
