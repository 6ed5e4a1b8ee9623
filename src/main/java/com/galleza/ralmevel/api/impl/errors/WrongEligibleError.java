/*
 * Typed error for the subscriber is not eligible server message, built by
 * RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class WrongEligibleError extends BaseServerError {

    public WrongEligibleError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
