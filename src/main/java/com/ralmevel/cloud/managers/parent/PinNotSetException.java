package com.ralmevel.cloud.managers.parent;

/**
 * Exception of type not set pin.
 */
public class PinNotSetException extends ParentBaseException {
    public PinNotSetException() {
    }

    public PinNotSetException(String s) {
        super(s);
    }

    public PinNotSetException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PinNotSetException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Both flags are passed unchanged to ParentBaseException.
     */
    protected PinNotSetException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }


}
