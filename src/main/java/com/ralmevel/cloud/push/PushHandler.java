/*
 * Chain-of-responsibility base class: each handler tries parseMessage and, if it declines, passes
 * the same map to its successor.
 */
package com.ralmevel.cloud.push;

import java.util.Map;

public abstract class PushHandler {

    protected PushHandler successor;

    public PushHandler(PushHandler successor) {
        this.successor = successor;
    }

    protected boolean parseMessage(Map<String, Object> object) {
        return false;
    }

    protected final void sendRequest(Map<String, Object> object) {
        // Propagation stops at the first handler returning true or at a null successor.
        if (!parseMessage(object) && successor != null) {
            successor.sendRequest(object);
        }
    }
}
