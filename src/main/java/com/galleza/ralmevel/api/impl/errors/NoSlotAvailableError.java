/*
 * Typed error for the no slots available server message, built by RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class NoSlotAvailableError extends BaseServerError {

    public NoSlotAvailableError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
