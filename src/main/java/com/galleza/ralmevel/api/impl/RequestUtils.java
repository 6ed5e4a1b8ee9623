/*
 * Turns a server error JSON object into a typed BaseServerError subclass by comparing its message
 * field, and for two messages its reason field, with ErrorConstants. The first match is returned
 * at once. A message that matches nothing, or a missing message, yields a plain BaseServerError.
 * Every constructor receives the full result object, and only OperatorAmbiguityError also gets the
 * raw response text, which it parses for candidate operators.
 */
package com.galleza.ralmevel.api.impl;

import com.galleza.ralmevel.api.impl.errors.BaseServerError;
import com.galleza.ralmevel.api.impl.errors.InsufficientBalanceError;
import com.galleza.ralmevel.api.impl.errors.InvalidCredentialsError;
import com.galleza.ralmevel.api.impl.errors.InvalidPinError;
import com.galleza.ralmevel.api.impl.errors.InvalidPurchaseIdError;
import com.galleza.ralmevel.api.impl.errors.InvalidRouteError;
import com.galleza.ralmevel.api.impl.errors.InvalidTokenError;
import com.galleza.ralmevel.api.impl.errors.InvalidTransactionIdError;
import com.galleza.ralmevel.api.impl.errors.MissingArgumentError;
import com.galleza.ralmevel.api.impl.errors.MultiscreenNotActiveError;
import com.galleza.ralmevel.api.impl.errors.NoEntitlementError;
import com.galleza.ralmevel.api.impl.errors.NoSlotAvailableError;
import com.galleza.ralmevel.api.impl.errors.NotificationAlreadySetError;
import com.galleza.ralmevel.api.impl.errors.OperatorAmbiguityError;
import com.galleza.ralmevel.api.impl.errors.PendingPurchaseExistError;
import com.galleza.ralmevel.api.impl.errors.RDVRScheduleConflictError;
import com.galleza.ralmevel.api.impl.errors.SubscriberBlockedError;
import com.galleza.ralmevel.api.impl.errors.TokenMissingError;
import com.galleza.ralmevel.api.impl.errors.UnknownServerError;
import com.galleza.ralmevel.api.impl.errors.WrongEligibleError;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

    /**
     * errorObject must not be null: getString would throw NullPointerException, which the catch
     * below does not handle.
     */
    public static BaseServerError parseServerError(JSONObject errorObject, JSONObject result, String response) {
        try {
            // Throws JSONException when message is absent, which jumps straight to the fallback
            // BaseServerError.
            String message = errorObject.getString("message");

            if (ErrorConstants.INVALID_PIN.equals(message)) {
                return new InvalidPinError(errorObject, result);
            }

            if (ErrorConstants.TOKEN_MISSING.equals(message)) {
                return new TokenMissingError(errorObject, result);
            }

            if (ErrorConstants.REMINDER_ALREADY_SET.equals(message)) {
                return new NotificationAlreadySetError(errorObject, result);
            }

            if (ErrorConstants.INVALID_RDVR_REQUEST.equals(message)) {
                // optString gives an empty string for a missing reason, so an rdvr error without
                // reason schedule conflict matches no later check and ends as a plain
                // BaseServerError.
                String reason = errorObject.optString("reason");
                if (ErrorConstants.SCHEDULE_CONFLICT.equals(reason)) {
                    return new RDVRScheduleConflictError(errorObject, result);
                }
            }
            if (ErrorConstants.NO_ENTITLEMENT.equals(message)) {
                // Example: message no entitlement with reason multiscreen is not active gives
                // MultiscreenNotActiveError, while the same message with no reason gets an empty
                // string and so gives NoEntitlementError.
                String reason = errorObject.optString("reason");
                if (ErrorConstants.REASON_MULTISCREEN_NOT_ACTIVE.equals(reason)) {
                    return new MultiscreenNotActiveError(errorObject, result);
                }
                return new NoEntitlementError(errorObject, result);
            }

            if (ErrorConstants.MISSING_ARGUMENT.equals(message)) {
                return new MissingArgumentError(errorObject, result);
            }

            if (ErrorConstants.INVALID_CREDENTIALS.equals(message)) {
                return new InvalidCredentialsError(errorObject, result);
            }

            if (ErrorConstants.INVALID_ROUTE.equals(message)) {
                return new InvalidRouteError(errorObject, result);
            }

            if (ErrorConstants.NO_SLOT_AVAILABLE.equals(message)) {
                return new NoSlotAvailableError(errorObject, result);
            }

            if (ErrorConstants.SUBSCRIBER_IS_NOT_ELIGIBLE.equals(message)) {
                return new WrongEligibleError(errorObject, result);
            }
            if (ErrorConstants.UNKNOWN_EXCEPTION.equals(message)) {
                return new UnknownServerError(errorObject, result);
            }
            if (ErrorConstants.INVALID_TOKEN.equals(message)) {
                return new InvalidTokenError(errorObject, result);
            }
            // A second wording that maps to the same InvalidCredentialsError as the earlier check.
            if (ErrorConstants.INVALID_USERNAME_PASSWORD.equals(message)) {
                return new InvalidCredentialsError(errorObject, result);
            }
            if (ErrorConstants.BILLING_INSUFFICIENT_BALANCE.equals(message)) {
                return new InsufficientBalanceError(errorObject, result);
            }
            if (ErrorConstants.BILLING_INVALID_PURCHASE_ID.equals(message)) {
                return new InvalidPurchaseIdError(errorObject, result);
            }
            if (ErrorConstants.BILLING_INVALID_TRANSACTION_ID.equals(message)) {
                return new InvalidTransactionIdError(errorObject, result);
            }
            if (ErrorConstants.BILLING_PENDING_PURCHASE_EXIST.equals(message)) {
                return new PendingPurchaseExistError(errorObject, result);
            }
            if (ErrorConstants.OPERATOR_AMBIGUITY.equals(message)) {
                // Only this error receives the raw response, from which it parses the candidate
                // operators.
                return new OperatorAmbiguityError(errorObject, result, response);
            }
            if (ErrorConstants.SUBSCRIBER_BLOCKED.equals(message)) {
                return new SubscriberBlockedError(errorObject, result);
            }

        } catch (JSONException e) {
            // Parse failures are only logged, and execution falls through to the generic error
            // below.
            e.printStackTrace();
        }

        // Reached for unmatched messages and after a JSONException; errorObject is still kept so
        // callers can read its fields.
        return new BaseServerError(errorObject, result);
    }
}
