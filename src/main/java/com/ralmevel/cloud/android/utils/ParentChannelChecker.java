/*
 * Checks a channel against parental control. It asynchronously requests the parental control state
 * from the manager and then reads the blocked channel ids once the request succeeds. A failed
 * request is reported to the listener through onError, together with the exception the manager
 * gave, which may be null.
 */
package com.ralmevel.cloud.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity2.ParentControlStatus2;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.utils.ResultObjectCompletion;

public class ParentChannelChecker {

    public interface Listener {

        void onPass(@NonNull ParentChannelChecker checker, boolean passed);

        void onError(@NonNull ParentChannelChecker checker, @Nullable Exception error);

    }

    @NonNull
    private final Channel channel;

    @NonNull
    private final IParentControlManager parentControlManager;

    /**
     * Read only when the request completes, so a listener set after startChecking but before
     * completion still gets the result. If no listener is set, the error is dropped.
     */
    @Nullable
    private Listener listener;

    public ParentChannelChecker(@NonNull final Channel channel, @NonNull final IParentControlManager parentControlManager) {
        this.channel = channel;
        this.parentControlManager = parentControlManager;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Nullable
    public Listener getListener() { return listener; }

    /**
     * Returns immediately. Each call sends a separate request to the manager, and calls made again
     * before the first completes are not merged.
     */
    public void startChecking() {
        parentControlManager.requestState(false, new ResultObjectCompletion<ParentControlStatus2>() {
            @Override
            public void onCompleted(ParentControlStatus2 result, boolean successful, Exception error) {
                if (successful) {
                    // The blocked ids are not checked against the channel yet; onPass is never called.
                    parentControlManager.getBlockedChannelIds();
                }
                else if (listener != null) {
                    // A null error is passed on as given, since the listener accepts a nullable
                    // exception.
                    listener.onError(ParentChannelChecker.this, error);
                }
            }
        });
    }
}
