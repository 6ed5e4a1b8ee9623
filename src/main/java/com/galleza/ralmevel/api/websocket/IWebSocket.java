package com.galleza.ralmevel.api.websocket;

import com.galleza.ralmevel.api.query.Query;

import java.util.Observer;

/**
 * Interface to abstract channel transformer implementation from channel consumer.
 */
public interface IWebSocket {

	/**
	 * Sets the query. Web socket will be crated with default query from this value.
	 * @param query The query.
	 */
	public void setQuery(Query  query);
	
	/**
	 * Gets the current query. 
	 * @return current query.
	 */
	public Query getQuery();
	
	/**
	 * Register an observer to get a callback when a message has been received from WebSocket.
	 * @param observer an observer that will receive {@link com.galleza.ralmevel.api.NotificationMessage}.	
	 */
	public void register(Observer observer);

	/**
	 * Unregister an observer from receiving callbacks from web socket.
	 * @param observer an observer implementation to unsubscribe from web socket callbacks.
	 */
	public void unregister(Observer observer);

	/**
	 * Removes all previously registered callbacks for this web socket channel.
	 */
	public void unregisterAll();
	
	/**
	 * Starts listening for messages.
	 * Uses the current value of {@link #getQuery()}.
	 */
	public void start();
	
	/**
	 * Starts listening for messages.
	 * @param query The query to start web socket.
	 */
	public void start(Query query);
	
	/**
	 * Stops listening for messages.	 
	 */
	public void stop();	
	
	/**
	 * Is this web socket started.
	 * @return <code>true</code> if started.
	 */
	public boolean isStarted();

}
