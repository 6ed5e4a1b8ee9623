/*
 * Typed error for the subscriber blocked server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class SubscriberBlockedError extends BaseServerError {

    public SubscriberBlockedError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }

}
