/*
 * Parent-control manager whose main-thread hook runs each runnable at once, on the calling thread.
 */
package com.ralmevel.cloud.android.impl;

import com.ralmevel.cloud.managers.parent.BaseRunnableParentControlManager;

public class AndroidBackParentControlManager extends BaseRunnableParentControlManager {
    @Override
    protected void runOnMainThread(Runnable runnable) {
        runnable.run();
    }

}
