package com.galleza.ralmevel.api.websocket;

/**
 * Lets shared code obtain IWebSocket instances without depending on the platform that implements
 * them.
 */
public interface IWebSocketFactory {

	/**
	 * Creates web socket realization on request. 
	 * Concrete implementation for creating web sockets are on the platform site.
	 * @return Instance of WebSocket.
	 */
	public IWebSocket createWebSocket();
	
}
