/*
 * Callback carrying a typed result, a success flag and any exception raised.
 */
package com.ralmevel.cloud.managers.utils;

public interface ResultObjectCompletion<T> {

    void onCompleted(T result, boolean successful, Exception exception);
}
