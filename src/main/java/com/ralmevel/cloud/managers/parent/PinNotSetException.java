/*
 * Checked exception, a kind of ParentBaseException, declared by the parent control manager's
 * state, level and blocked-channel changes. Its constructors pass everything straight to the
 * superclass.
 */
package com.ralmevel.cloud.managers.parent;

/**
 * Exception of type not set pin.
 */
public class PinNotSetException extends ParentBaseException {
    public PinNotSetException() {
    }

    public PinNotSetException(String message) {
        super(message);
    }

    public PinNotSetException(String message, Throwable cause) {
        super(message, cause);
    }

    public PinNotSetException(Throwable cause) {
        super(cause);
    }

    protected PinNotSetException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }


}
