/*
 * Record manager whose main-thread hook runs each runnable immediately, on the caller's own
 * thread.
 */
package com.ralmevel.cloud.android.impl;

import com.ralmevel.cloud.managers.record.BaseRunnableRecordManager;

public class AndroidBackRecordManager extends BaseRunnableRecordManager {
    @Override
    protected void runOnMainThread(Runnable runnable) {
        runnable.run();
    }

}
