/*
 * Typed error for the invalid token server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidTokenError extends BaseServerError {

    public InvalidTokenError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
