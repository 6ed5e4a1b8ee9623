/*
 * Error chosen when a no entitlement message carries reason multiscreen is not active. getMessage
 * returns that reason, while the inherited getLocalizedMessage still translates the message field.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiscreenNotActiveError extends BaseServerError {

    public MultiscreenNotActiveError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }

    /*
        Возвращает reason из ответа
     */
    @Override
    public String getMessage() {
        // Stays empty when reason is missing.
        String message = "";
        try {
            message = mErrorObject.getString("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

}
