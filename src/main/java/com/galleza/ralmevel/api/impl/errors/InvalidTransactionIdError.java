/*
 * Typed error for the invalid transaction id server message, built by
 * RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidTransactionIdError extends BaseServerError {


    public InvalidTransactionIdError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
