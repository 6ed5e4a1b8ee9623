// Stand-in for com.codebutler.android_websockets.WebSocketClient of codebutler's android-websockets
// (source only, served by no registry). It hands the connection to org.java-websocket's
// WebSocketClient: extra headers go on the handshake, connect() returns at once and the listener
// is called on the connection's own thread. Each connection ends with one call, onError or
// onDisconnect; after disconnect() the listener hears nothing more.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {
    private final Listener listener;
    private final org.java_websocket.client.WebSocketClient client;
    private boolean ended;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        this.listener = listener;
        final Map<String, String> headers = new LinkedHashMap<>();
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (!hasEnded()) {
                    WebSocketClient.this.listener.onConnect();
                }
            }

            @Override
            public void onMessage(String message) {
                if (!hasEnded()) {
                    WebSocketClient.this.listener.onMessage(message);
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                if (!hasEnded()) {
                    final byte[] data = new byte[bytes.remaining()];
                    bytes.get(data);
                    WebSocketClient.this.listener.onMessage(data);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (end()) {
                    WebSocketClient.this.listener.onDisconnect(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (end()) {
                    WebSocketClient.this.listener.onError(ex);
                }
            }
        };
    }

    public void connect() {
        client.connect();
    }

    public void disconnect() {
        end();
        client.close();
    }

    private synchronized boolean hasEnded() {
        return ended;
    }

    /**
     * Marks the connection ended; true only for the first call.
     */
    private synchronized boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        return true;
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
