/*
 * Typed error that RequestUtils builds for both the invalid credentials and the invalid username
 * or password messages.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class InvalidCredentialsError extends BaseServerError {

    public InvalidCredentialsError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
