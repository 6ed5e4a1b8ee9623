/*
 * Connects the paging base to the API notification stream. Each request carries the current tag
 * object, and the adapter, registered as an observer while attached, handles only messages whose
 * tag is that same object. reset replaces the tag, so replies to requests sent before a reset or
 * detach are ignored. Successful messages go to the subclass's handleResponse, and failed ones go
 * to handleError.
 */
package com.ralmevel.cloud.gui.actor.tile.adapters;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Base adapter class for adapters that use streams connected to api. Add functionality to catch messages from api
 *
 * @param <T>
 */
public abstract class PageableTileGroupAdapter<T> extends BasePageableTileGroupAdapter<T> implements Observer {

    private final ApiFacade api = ApiFacade.api();
    /**
     * Volatile because it is compared both on the notifying thread and inside runnables posted to
     * the GL thread.
     */
    private volatile Object tag = new Object();

    private boolean forceUseGLThread = true;
    private boolean showError = true;

    public PageableTileGroupAdapter(int itemPerRequest) {
        super(itemPerRequest);
    }

    @Override
    public void onAttach() {
        super.onDetach();
       reset();
        api.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        api.unregister(this);
        reset();
    }

    @Override
    public void dispose() {
        super.dispose();
        api.unregister(this);
    }

    @Override
    public void reset() {
        super.reset();
        tag = new Object();
    }

    protected void handleMessage(NotificationMessage msg) {
        if (msg.tag == tag) {
            if (forceUseGLThread) {
                GdxUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is checked again because a reset may happen between posting and
                        // running. In that case the reply belongs to an abandoned listing.
                        if (msg.tag == tag) {
                            if (msg.successful )
                                handleResponse(msg);
                            else
                                handleError(msg);
                        }
                    }
                });
            } else {
                if (msg.successful )
                    handleResponse(msg);
                else
                    handleError(msg);
            }
        }
    }

    abstract protected void handleResponse(NotificationMessage msg);

    protected void showError(NotificationMessage msg) {
        RalmevelApp.getInstance().getToast().show(
                LF.tre("network", "title"),
                LF.tre("network", "msg"),
                3
        );
    }

    /**
     * Always posted to the GL thread. Passing hasNext as true keeps paging open, so a later
     * loadMore retries the same offset.
     */
    protected void handleError(final NotificationMessage msg) {

        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                onError(msg.error, true);
                if (showError)
                    showError(msg);
            }
        });

    }

    protected void lighthouseRequest(Query.QueryBuilder queryBuilder) {
        // Tags the query with the current listing's tag so that handleMessage recognises the reply
        // by identity.
        api.lighthouseRequest2(queryBuilder.tag(tag));
    }

    /**
     * Notifications of any other type are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationMessage) {
            handleMessage((NotificationMessage) data);
        }
    }
}
