/*
 * Checked exception that stores the translation key path that failed to resolve, joining array
 * paths into one string with Utils.combinePath. Its message is always "Invalid path " plus that
 * stored path, even when a cause is attached.
 */
package com.galleza.localization.exception;

import com.galleza.localization.Utils;

public class InvalidPathException extends Exception {
    private String path;

    public InvalidPathException(String path) {
        this.path = path;
    }

    public InvalidPathException(String[] path) {
        this.path = Utils.combinePath(path);
    }

    public InvalidPathException(String path, Throwable cause) {
        super(cause);
        this.path = path;
    }

    public InvalidPathException(String[] path, Throwable cause) {
        super(cause);
        this.path = Utils.combinePath(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getMessage() {
        return "Invalid path " + path;
    }
}
