/*
 * Turns a JSON push message into a key/value map with Gson and hands it to the root of the
 * PushHandler chain.
 */
package com.ralmevel.cloud.push;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PushController implements OnSocketListener {

    private Gson gson;
    private PushHandler mRoot;

    public PushController(PushHandler root) {
        this.mRoot = root;
        gson = new Gson();
    }

    @Override
    public void onMessage(String message) {
        gson = new Gson();
        // Raw Gson map parsing yields numbers as Double, hence MapParser's double fallback for
        // integer fields.
        Map<String, Object> obj = gson.fromJson(message, HashMap.class);
        onMessage(obj);
    }

    public void onMessage(Map<String, Object> values) {
        mRoot.sendRequest(values);
    }
}
