/*
 * Checked exception that only wraps the underlying cause when locale data cannot be loaded.
 */
package com.galleza.localization.exception;

public class ParseLocaleException extends Exception {

    public ParseLocaleException(Throwable cause) {
        super(cause);
    }
}
