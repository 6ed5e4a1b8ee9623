/*
 * Typed error for the invalid purchase id server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidPurchaseIdError extends BaseServerError {

    public InvalidPurchaseIdError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
