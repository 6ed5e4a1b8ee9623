/*
 * Callback for raw text messages; PushController implements it to parse JSON push payloads.
 */
package com.ralmevel.cloud.push;

public interface OnSocketListener {
    
    public void onMessage(String message);
}
