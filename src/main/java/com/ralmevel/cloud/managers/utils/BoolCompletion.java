/*
 * Callback for an asynchronous operation that reports a success flag and any exception.
 */
package com.ralmevel.cloud.managers.utils;

public interface BoolCompletion {
    void onCompleted(boolean result, Exception exception);
}
