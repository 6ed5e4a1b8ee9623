/*
 * Typed error for the missing argument server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class MissingArgumentError extends BaseServerError {

    public MissingArgumentError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
