/*
 * Typed error for the insufficient balance server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InsufficientBalanceError extends BaseServerError {

    public InsufficientBalanceError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
