/*
 * Typed error for the invalid route server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidRouteError extends BaseServerError {

    public InvalidRouteError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
