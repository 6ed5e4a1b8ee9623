/*
 * Builds, but does not show, a long toast for an exception. It uses the exception's localized
 * message, or the localized generic error header when the exception or its message is null.
 */
package com.ralmevel.cloud.android.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.galleza.localization.LF;

public class ToastUtils {

    public static Toast makeToast(final Context context, @Nullable final Exception exception) {
        String message = null;

        if (exception != null) message = exception.getLocalizedMessage();

        if (message == null) message = LF.trg("error_header");

        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
