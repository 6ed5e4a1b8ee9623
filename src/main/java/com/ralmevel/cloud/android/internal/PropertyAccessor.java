/*
 * Reads an Android system property by name. It first makes a reflective call to the hidden
 * SystemProperties.get, and if that yields null it runs the getprop binary and reads its output.
 * Both paths log failures and return null instead of throwing.
 */
package com.ralmevel.cloud.android.internal;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class PropertyAccessor {
    private static final String TAG = PropertyAccessor.class.getSimpleName();

    public static String getSystemPropertyValue(String propertyName) {
        String result = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            Method get = systemProperties.getDeclaredMethod("get", String.class);
            // The method is static, so the receiver passed to invoke is null.
            result = (String) get.invoke(null, propertyName);
        } catch (Exception e) {
            Log.e(TAG, "SystemProperty", e);
            result = null;
        }
        return result;
    }

    public static String getPropertyViaGetProp(String propertyName) {
        String result = null;
        Process getprop = null;
        BufferedReader in = null;
        try {
            String[] getPropArgs = {"/system/bin/getprop", propertyName};

            Runtime rt = Runtime.getRuntime();
            getprop = rt.exec(getPropArgs);
            in = new BufferedReader(new InputStreamReader(getprop.getInputStream()));
            // Only the first output line is read, and the process is not waited on; an empty line
            // becomes null.
            result = in.readLine();

            if (StringUtils.isEmpty(result)) {
                result = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getprop", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (getprop != null) {
                getprop.destroy();
            }
        }
        return result;
    }

    public static String getValue(final String propertyName) {
        String result = getSystemPropertyValue(propertyName);

        // Only null triggers the fallback; an empty string from the reflective call is returned as
        // it is.
        if (result == null) {
            result = getPropertyViaGetProp(propertyName);
        }

        return result;
    }
}
