/*
 * Polls the server's asset version on a timer and calls a listener when the version number grows.
 * Each cycle is a one-shot timer task that sends a tagged request. The response, matched by that
 * tag in update, is compared with the last cursor seen, and the next task is scheduled. Polling
 * therefore runs as a chain driven by successful responses. dispose clears the listener,
 * unregisters and cancels the timer.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.gui.actor.utils.ExtTimerTask;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

public class DataVersionController implements Observer {
	private static final String TAG = DataVersionController.class.getSimpleName();
	private final Timer timer = new Timer();
	/**
	 * Delay in milliseconds between one response and the next poll; the two-argument constructor
	 * sets it before the first schedule.
	 */
	private long updatePeriod = 60000;// 60sec
	private long lastVersion = 0;
    private DataVersionListener listener = null;

    public interface DataVersionListener {
        public void onDataVersionChanged();
    }

	public DataVersionController(DataVersionListener listener) {
		init(listener);
	}
	
	public DataVersionController(DataVersionListener listener, long updateTimeMilisec) {
		updatePeriod = updateTimeMilisec;
		init(listener);
	}
	
	private void init(DataVersionListener listener) {
		ApiFacade.api().register(this);
		this.listener = listener;
        scheduleUpdate();
	}
	
	private void scheduleUpdate() {	
			// One-shot: the task runs once after updatePeriod, and onVersionGetted schedules the
			// next one.
			timer.schedule(new UpdateTask(this), updatePeriod);
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		listener = null;
	}
	

    public void dispose() {
		listener = null;
		ApiFacade.api().unregister(this);
		// After cancel, the Timer accepts no further tasks.
		timer.cancel();
	}
	
	/**
	 * action calls loadAssetVersion on the controller it is given.
	 */
	private static class UpdateTask extends ExtTimerTask<DataVersionController> {
		public UpdateTask(DataVersionController val) {
			super(val);
		}
		@Override
		protected void action(DataVersionController val) {
			val.loadAssetVersion();
		}
	}
	
	
	
    @Override
    public void update(Observable observable, Object obj) {
        NotificationMessage msg = (NotificationMessage) obj;
        // Only answers to this controller's own requests pass, because loadAssetVersion tags each
        // query with this. A null query is skipped before its tag is read.
        if (msg.query != null && msg.query.tag == this) {
            if (msg.successful) {
                this.handleResponse(msg);
            } else {
                this.handleError(msg);
            }
        }
    }

    private void handleError(NotificationMessage msg) {
        try {
            if (msg.error != null) {
                GdxUtils.error(TAG, "error", msg.error);
            }
        } catch (Exception ex) {
            GdxUtils.error(TAG, "error", ex);
        }
    }
    
    public void loadAssetVersion() {
    	Query.QueryBuilder queryBuilder = ApiQuery.getAssetVersion();
    	queryBuilder.tag(this);
        ApiFacade.api().lighthouseRequestSilent(queryBuilder, AssetVersion.class);    
    }

	/**
	 * Response shape; cursor is the version number compared between polls.
	 */
	class AssetVersion {
		long cursor;
	}

    private void handleResponse(NotificationMessage msg) {
        switch (msg.query.id) {
            case 4133: {
                AssetVersion assetVersion = ((AssetVersion) msg.response);
                onVersionGetted(assetVersion);
                break;
            }
        }

    }
	
	private void onVersionGetted(AssetVersion assetVersion) {
		// Example: with lastVersion 0, cursor 17 is only recorded, since the first reading has
		// nothing to compare with. A later 17 does nothing, and 20 calls the listener. A cursor of
		// 0 never fires and resets lastVersion to 0, so the next nonzero reading is again only
		// recorded.
		if (assetVersion.cursor != 0 && lastVersion != 0 && assetVersion.cursor > lastVersion) {
			if (listener != null) {
				listener.onDataVersionChanged();
			}
		}
		lastVersion = assetVersion.cursor;
		scheduleUpdate();
	}
}
