/*
 * Typed error for the token missing server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class TokenMissingError extends BaseServerError {

    public TokenMissingError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
