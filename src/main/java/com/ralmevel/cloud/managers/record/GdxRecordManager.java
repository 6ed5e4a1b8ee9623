/*
 * A concrete record manager that posts its response and error handling through
 * GdxUtils.postRunnable.
 */
package com.ralmevel.cloud.managers.record;

import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class GdxRecordManager extends BaseRunnableRecordManager {

    @Override
    protected void runOnMainThread(Runnable runnable) {
        GdxUtils.postRunnable(runnable);
    }
}
