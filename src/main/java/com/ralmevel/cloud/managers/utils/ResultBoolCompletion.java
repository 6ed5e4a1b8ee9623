/*
 * Callback carrying a boolean result, a separate success flag and any exception.
 */
package com.ralmevel.cloud.managers.utils;

public interface ResultBoolCompletion {

    void onCompleted(boolean result, boolean successful, Exception exception);
}
