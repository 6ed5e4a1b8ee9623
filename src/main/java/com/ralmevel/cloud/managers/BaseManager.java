/*
 * Base for managers that receive API notifications and pass changes on to their own observers. The
 * constructor registers with the ApiFacade, and dispose undoes that. update sends each
 * NotificationMessage to handleResponse or handleError, and subclasses call fireNotify to push
 * changes onward.
 */
package com.ralmevel.cloud.managers;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.NotificationMessage;
import com.badlogic.gdx.utils.Disposable;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseManager extends Observable implements Observer, Disposable, ITranslate {
	
	protected final ApiFacade mApi;
	/**
	 * When false, update handles every notification; when true, it handles only those whose tag is
	 * this manager.
	 */
	protected boolean checkTag = false;
	
	public BaseManager(ApiFacade apiAccessor) {
		mApi = apiAccessor;
		mApi.register(this);
	}
	
	/**
	 * Observable reaches observers only when the changed flag is set. Setting it here also covers
	 * the no-argument notifyObservers, which Observable sends through this method with null.
	 */
	@Override
	public void notifyObservers(Object obj) {
		setChanged();
		super.notifyObservers(obj);
	}
	
	public abstract void prepare(boolean silent, boolean allowRetry);
	
	@Override
	public void dispose() {
		mApi.unregister(this);
	}
	
	protected void fireNotify() {
		setChanged();
		notifyObservers();
	}

	protected void fireNotify(NotificationMessage obj) {
		setChanged();
		notifyObservers(obj);
	}

	protected void fireNotify(Object obj) {
		setChanged();
		notifyObservers(obj);
	}
	
	@Override
	public void update(Observable observable, Object obj) {
		// Any argument that is not a NotificationMessage throws ClassCastException here.
		NotificationMessage msg = (NotificationMessage) obj;
		if (!checkTag || msg.tag == this) {
			if (msg.successful) {
				this.handleResponse(msg);
			} else {
				this.handleError(msg);
			}
		}
	}
	
	protected abstract void handleError(NotificationMessage msg);
	protected abstract void handleResponse(NotificationMessage msg);

	@Override
	public String tr(String... path) {
		// Keys are looked up under the runtime subclass, not BaseManager.
		return LF.tr(getClass(), path);	
	}
	
	@Override
	public String trd(String defaultValue, String... path) {
		return LF.trd(getClass(), defaultValue, path);	
	}
}
