/*
 * Holds the server error texts that RequestUtils.parseServerError compares, exactly and
 * case-sensitively, with an error's message or reason field to choose an error class.
 */
package com.galleza.ralmevel.api.impl;

public class ErrorConstants {
    public static final String UNKNOWN_EXCEPTION = "unknown exception";
    public static final String MISSING_ARGUMENT = "missing argument";
    public static final String INVALID_CREDENTIALS = "invalid credentials";
    public static final String INVALID_TOKEN = "invalid token";
    /**
     * Differs from INVALID_CREDENTIALS in wording and case, yet both map to
     * InvalidCredentialsError.
     */
    public static final String INVALID_USERNAME_PASSWORD = "Invalid username or password.";
    public static final String SUBSCRIBER_IS_NOT_ELIGIBLE = "subscriber is not eligible";
    public static final String SUBSCRIBER_BLOCKED = "subscriber blocked";
    public static final String TOKEN_MISSING = "token missing";
    public static final String INVALID_PIN = "invalid pin";
    public static final String OPERATOR_AMBIGUITY = "operator ambiguity";
    /**
     * Compared with the error's reason rather than its message, and only when the message is
     * INVALID_RDVR_REQUEST.
     */
    public static final String SCHEDULE_CONFLICT = "schedule conflict";
    public static final String INVALID_RDVR_REQUEST = "invalid rdvr request";
    public static final String INVALID_ROUTE = "invalid route";
    public static final String REMINDER_ALREADY_SET = "notification already set";
    public static final String NO_ENTITLEMENT = "no entitlement";
    /**
     * Also a reason value: with message NO_ENTITLEMENT it selects MultiscreenNotActiveError
     * instead of NoEntitlementError.
     */
    public static final String REASON_MULTISCREEN_NOT_ACTIVE = "multiscreen is not active";
    public static final String NO_SLOT_AVAILABLE = "no slots available";
    public static final String BILLING_INSUFFICIENT_BALANCE = "insufficient balance";
    public static final String BILLING_INVALID_PURCHASE_ID = "invalid purchase id";
    public static final String BILLING_INVALID_TRANSACTION_ID = "invalid transaction id ";
    public static final String BILLING_PENDING_PURCHASE_EXIST = "pending purchase exists";
}
