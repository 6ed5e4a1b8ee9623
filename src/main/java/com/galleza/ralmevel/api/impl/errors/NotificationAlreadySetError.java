/*
 * Typed error for the notification already set server message, built by
 * RequestUtils.parseServerError.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class NotificationAlreadySetError extends BaseServerError {

    public NotificationAlreadySetError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
