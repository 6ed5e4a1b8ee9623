/*
 * Error for an rdvr request rejected with reason schedule conflict; recordId reads the conflicting
 * recording's id from the error object.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONException;
import org.json.JSONObject;

public class RDVRScheduleConflictError extends BaseServerError {

    public static final String RECORDING_ID = "recording_id";

    public RDVRScheduleConflictError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }

    public long recordId() {
        // Stays -1 when recording_id is absent or unreadable, unlike the 0 default of
        // PendingPurchaseExistError.tx_id.
        long id = -1;
        try {
            id = mErrorObject.getLong(RECORDING_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
}
