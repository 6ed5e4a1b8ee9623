/*
 * Keeps one WebSocket connection open for a Query. It turns each text frame into a
 * NotificationMessage and passes it to fire on the main thread. startWithQuery builds a client
 * with a fresh listener, and each listener remembers the generation it was made with, so callbacks
 * from a replaced client are dropped. Callbacks post their state changes through mainHandler, so
 * connected, webSocketClient and clientGeneration change on that handler's thread. On a disconnect
 * or error, the current listener clears the client and internalRestartIfNeeded reconnects while
 * the counter limit allows.
 */
package com.ralmevel.cloud.android.websocket;

import android.os.Handler;
import android.util.Log;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.websocket.AbstractWebSocket;
import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AndroidWebSocket extends AbstractWebSocket {
	private static final String TAG = AndroidWebSocket.class.getSimpleName();

	/**
	 * internalRestartIfNeeded increments reconnectCounter before comparing, so with 10 at most 9
	 * reconnects follow each internalStart, and a successful connect does not reset the counter.
	 */
	private static int RECONNECT_LIMIT = 10;

	private int reconnectCounter;

	private WebSocketClient webSocketClient;

	private boolean connected = false;

	private int clientGeneration;

	private Handler mainHandler = new Handler();

	private WebSocketClient.Listener createListener(Query query) {
		final int listenerGeneration = ++clientGeneration;
		return new WebSocketClient.Listener() {

			@Override
			public void onConnect() {
				Log.i(TAG, "websocket connected");

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only internalStart and internalStop clear this again, so after the first
						// connect a reconnect that fails still qualifies for another restart until
						// the counter limit is reached.
						connected = true;
					}
				});
			}

			@Override
			public void onMessage(String message) {
				final NotificationMessage msg = new NotificationMessage(query);
				try {
					Log.i(TAG, "message: " + message);
					Gson gson = new GsonBuilder().create();
					// Parsing runs on the socket thread, and a failure is kept in msg.error, so
					// listeners still receive a message.
					msg.response = gson.fromJson(message, query.responseClass);
				} catch (Exception e) {
					Log.e(TAG, "error", e);
					msg.error = e;
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						fire(msg);
					}
				});
			}

			@Override
			public void onMessage(byte[] data) {
				Log.w(TAG, "unknown data: " + data.toString());
			}

			@Override
			public void onDisconnect(int code, String reason) {
				Log.i(TAG, "disconnected: " + code + " " + reason);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listenerGeneration != clientGeneration) {
							return;
						}
						webSocketClient = null;
						internalRestartIfNeeded();
					}
				});
			}

			@Override
			public void onError(Exception error) {
				Log.e(TAG, "error:", error);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listenerGeneration != clientGeneration) {
							return;
						}
						webSocketClient = null;
						internalRestartIfNeeded();
					}
				});
			}
		};
	}

	private void startWithQuery(Query query) {
		String token = null;

		if (query.headers != null) {
			token = query.headers.get("X-Auth-Token");
		}

		URI resultURI = URI.create(query.url);
		List<BasicNameValuePair> extraHeader = new ArrayList<BasicNameValuePair>();

		if (query.headers != null) {
			for (Map.Entry<String, String> i : query.headers.entrySet()) {
				extraHeader.add(new BasicNameValuePair(i.getKey(), i.getValue()));
			}
		}

		webSocketClient = new WebSocketClient(resultURI, createListener(query), extraHeader);

		webSocketClient.connect();
	}

	@Override
	protected void internalStart(Query query) {
		if (webSocketClient != null) {
			// The old listener's callbacks are ignored from here on, because startWithQuery below
			// creates a listener with a newer generation.
			webSocketClient.disconnect();
		}

		connected = false;
		reconnectCounter = 0;

		startWithQuery(query);
	}

	private void internalRestartIfNeeded() {
		Query query = getQuery();
		reconnectCounter++;

		if (connected && query != null && reconnectCounter < RECONNECT_LIMIT) {
			if (webSocketClient != null) {
				webSocketClient.disconnect();
			}

			startWithQuery(query);
		}
	}

	@Override
	protected void internalStop() {
		// This is cleared before disconnecting because the old listener's callback still passes
		// the generation check, and with connected false it cannot restart the connection.
		connected = false;
		reconnectCounter = 0;

		if (webSocketClient != null) {
			webSocketClient.disconnect();
			webSocketClient = null;
		}
	}

	@Override
	public boolean isStarted() {
		return webSocketClient != null && connected;
	}

}
