/*
 * Typed error for the invalid pin server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidPinError extends BaseServerError {

    public InvalidPinError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
