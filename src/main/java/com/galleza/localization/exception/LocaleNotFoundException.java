/*
 * Checked exception that keeps the name of a locale that could not be found, optionally wrapping
 * the underlying cause.
 */
package com.galleza.localization.exception;

public class LocaleNotFoundException extends Exception {

    private String locale;

    public LocaleNotFoundException(String locale) {
        this.locale = locale;
    }

    public LocaleNotFoundException(String locale, Throwable cause) {
        super(cause);
        this.locale = locale;
    }
}
