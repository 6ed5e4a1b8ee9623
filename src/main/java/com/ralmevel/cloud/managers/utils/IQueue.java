/*
 * Hands a Runnable to wherever the implementation chooses to run it, as GdxQueue does.
 */
package com.ralmevel.cloud.managers.utils;

public interface IQueue {
    void enqueue(Runnable runnable);
}
