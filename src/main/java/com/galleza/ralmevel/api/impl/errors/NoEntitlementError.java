/*
 * Error for a no entitlement message without the multiscreen reason;
 * ErrorUtils.isRequireAcqurition returns true for it.
 */
package com.galleza.ralmevel.api.impl.errors;

import org.json.JSONObject;

public class NoEntitlementError extends BaseServerError {

    public NoEntitlementError(JSONObject errorObject, JSONObject fullJson) {
        super(errorObject, fullJson);
    }
}
