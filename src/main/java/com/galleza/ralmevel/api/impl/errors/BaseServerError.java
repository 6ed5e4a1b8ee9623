/*
 * Exception carrying a server error's JSON object and the full result it came from. getMessage
 * returns the error's message field and getLocalizedMessage a translation of it, each falling back
 * to the object's JSON text.
 */
package com.galleza.ralmevel.api.impl.errors;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseServerError extends Exception implements ITranslate {

    protected JSONObject mErrorObject;
    protected JSONObject mFullJson;

    public BaseServerError(JSONObject errorObject, JSONObject fullJson) {
        // The JSON text becomes the Throwable detail message, which the getters below return as
        // their fallback.
        super(errorObject.toString());
        mErrorObject = errorObject;
        mFullJson = fullJson;
    }

    public String getMessage() {
        String message = null;
        try {
            message = mErrorObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            message = super.getMessage();
        }

        return message;
    }

    public String getLocalizedMessage() {
        String message = null;
        try {
            String src = mErrorObject.getString("message");
            // The server text serves as both the key and the default, so an untranslated message
            // is shown unchanged.
            message = trd(src, src);
        } catch (JSONException e) {
            e.printStackTrace();
            message = super.getMessage();
        }

        return message;
    }

    public JSONObject errorObject() {
        return mErrorObject;
    }

    @Override
    public String tr(String... id) {
        return LF.tr(getClass(), id);
    }

    @Override
    public String trd(String dflt, String... id) {
        return LF.trd(getClass(), dflt, id);
    }
}
