/*
 * Error for the pending purchase exists message; tx_id reads the pending transaction's id from the
 * error object.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingPurchaseExistError extends BaseServerError {

    public PendingPurchaseExistError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }

    public long tx_id() {
        // Stays 0 when tx_id is absent or cannot be read as a long.
        long id = 0;
        try {
            id = errorObject().getLong("tx_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
}
