/*
 * Root checked exception for parental control errors; each constructor hands its arguments
 * unchanged to the matching Exception constructor.
 */
package com.ralmevel.cloud.managers.parent;

public class ParentBaseException extends Exception {
    public ParentBaseException() {
    }

    public ParentBaseException(String message) {
        super(message);
    }

    public ParentBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParentBaseException(Throwable cause) {
        super(cause);
    }

    protected ParentBaseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
