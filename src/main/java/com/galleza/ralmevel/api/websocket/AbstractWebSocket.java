package com.galleza.ralmevel.api.websocket;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.impl.ApiObservable;
import com.galleza.ralmevel.api.query.Query;

import java.util.Observer;

/**
 * Abstract implementation of {@link IWebSocket} functions.
 */
public abstract class AbstractWebSocket extends ApiObservable implements IWebSocket {
	
	private Query query;

	@Override
	public Query getQuery() {
		return query;
	}

	@Override
	public void setQuery(Query query) {
		this.query = query;
	}
	
	@Override
	public void start() {
		// Does nothing when the socket is already running or no query has been set, so repeated
		// calls never restart it.
		if (!isStarted() && query != null) {
			internalStart(query);
		}	
	}
	
	@Override
	public void start(Query query) {
		this.query  = query;
		// Unlike start(), this always restarts, stopping a running socket first so the new query
		// takes effect.
		if (isStarted()) {
			internalStop();
		}
		internalStart(this.query);
	}
	
	@Override
	public void stop() {
		// Calling stop on a stopped socket does nothing.
		if (isStarted()) {
			internalStop();
		}			
	}
	
	@Override
	public void register(Observer observer) {
		super.addObserver(observer);		
	}

	@Override
	public void unregister(Observer observer) {
		super.deleteObserver(observer);		
	}

	@Override
	public void unregisterAll() {
		super.deleteObservers();
	}
	
	public void fire(NotificationMessage<?> msg) {
		this.notifyObservers(msg);
	}
	
	/**
	 * Starts listening for messages.
	 * @see IWebSocket#start()
	 * @param query The query to start web socket.
	 * @see IWebSocket#start()
	 */
	protected abstract void internalStart(Query query);
	
	/**
	 * Stops listening for messages.
	 * @see IWebSocket#stop()	 
	 */
	protected abstract void internalStop();

}
