/*
 * isRequireAcqurition is true only for NoEntitlementError and its subclasses, and false for null.
 */
package com.galleza.ralmevel.api.impl.errors;

public class ErrorUtils {
    public static boolean isRequireAcqurition(Exception ex) {
        return ex instanceof NoEntitlementError;
    }
}
