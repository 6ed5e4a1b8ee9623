/*
 * Subscribes and unsubscribes this device for push messages through ApiFacade, choosing the
 * Android or iOS request from the running libGDX platform. Replies come back through
 * Observer.update, where id 12289 counts as subscribe and 12290 as unsubscribe, and every
 * registered SubscribeListener is notified. isSubsribed becomes true only when a subscribe reply
 * succeeds, and unSubscribe clears it at once. dispose removes this instance from ApiFacade.
 */
package com.ralmevel.cloud.auth;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.apache.sis.util.collection.WeakHashSet;

public class SubscribeManager implements Observer, Disposable {

	private ApiFacade mApi;

	private boolean isSubsribed = false;

	private String pushToken;

	/**
	 * The Apache SIS WeakHashSet holds listeners through weak references, so a listener with no
	 * other strong reference can drop out without unregisterListener.
	 */
	private WeakHashSet<SubscribeListener> listeners = new WeakHashSet<SubscribeListener>(SubscribeListener.class);

	public SubscribeManager(ApiFacade aApi) {
		mApi = aApi;
		mApi.register(this);
	}

	public void setPushToken(String regId) {
		this.pushToken = regId;
	}

	public void registerListener(SubscribeListener aListener) {
		// unique adds the listener only when no equal one is already held, so registering twice
		// does not notify twice.
		listeners.unique(aListener);
	}

	public void unregisterListener(SubscribeListener aListener) {
		listeners.remove(aListener);
	}

	public void subscribe() {
		// The flag changes only when the reply arrives, so each call made before then sends
		// another request; platforms other than Android and iOS send nothing.
		if (!isSubsribed) {
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				androidSubscribe();
			} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				iOsSubscribe();
			}
		}
	}

	private void androidSubscribe() {
		// Without a push token from setPushToken, nothing is sent and no listener hears about it.
		if (!StringUtils.isEmpty(pushToken)) {
			Query.QueryBuilder query = ApiQuery.subscribeGCM(pushToken);
			mApi.lighthouseRequest(query, String.class);
		}
	}

	private void iOsSubscribe() {
		if (!StringUtils.isEmpty(pushToken)) {
			Query.QueryBuilder query = ApiQuery.subscribeAPS(pushToken);
			mApi.lighthouseRequest(query, String.class);
		}
	}

	public void unSubscribe() {
		// The flag is cleared before any reply comes back, so a following subscribe sends a
		// request even if this unsubscribe later fails.
		isSubsribed = false;
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			androidUnSubscribe();
		} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			iOsUnSubscribe();
		}
	}

	private void androidUnSubscribe() {
		Query.QueryBuilder query = ApiQuery.unSubscribeGCM();
		mApi.lighthouseRequest(query, String.class);
	}

	private void iOsUnSubscribe() {
		Query.QueryBuilder query = ApiQuery.unSubscribeAPS();
		mApi.lighthouseRequest(query, String.class);
	}

	private void updateError(Exception aError) {
		for (SubscribeListener i : listeners) {
			i.error(aError);
		}
	}

	private void updateSubscribe() {
		isSubsribed = true;
		for (SubscribeListener i : listeners) {
			i.subscribeComplete();
		}
	}

	private void updateUnSubscribe() {
		for (SubscribeListener i : listeners) {
			i.unSubscribeComplete();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Every message from ApiFacade reaches this method, not only this manager's own, and only
		// the two ids handled below are acted on.
		if (arg instanceof NotificationMessage) {
			final NotificationMessage msg = (NotificationMessage) arg;
			if (msg.successful) {
				handleResponse(msg);
			} else {
				handleError(msg);
			}
		}
	}

	private void handleError(NotificationMessage msg) {
		switch (msg.query.id) {
		case 12289:
		case 12290:
			updateError(msg.error);
			break;
		default:
			break;
		}
	}

	private void handleResponse(final NotificationMessage msg) {
		switch (msg.query.id) {
		case 12289:
			updateSubscribe();
			break;
		case 12290:
			updateUnSubscribe();
			break;
		default:
			break;
		}
	}

	@Override
	public void dispose() {
		mApi.unregister(this);
	}
}
