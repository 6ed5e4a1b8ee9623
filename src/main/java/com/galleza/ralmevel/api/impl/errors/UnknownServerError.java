/*
 * Typed error for the unknown exception server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class UnknownServerError extends BaseServerError {

    public UnknownServerError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
