/*
 * Handles replies by passing them to GdxUtils.postRunnable as the main-thread runner.
 */
package com.ralmevel.cloud.managers.parent;

import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class GdxParentControlManager extends BaseRunnableParentControlManager {
    @Override
    protected void runOnMainThread(Runnable runnable) {
        GdxUtils.postRunnable(runnable);
    }
}
