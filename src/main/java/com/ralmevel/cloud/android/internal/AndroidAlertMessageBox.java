/*
 * Shows a native alert dialog with up to three buttons, each one calling the matching listener
 * method when tapped.
 */
package com.ralmevel.cloud.android.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralmevel.cloud.RalmevelApp;

/**
 * Message box shown as a native dialog on the activity's UI thread. A button is added only for a
 * non-null text. The dialog cannot be cancelled, so it always ends through a button and its
 * listener call.
 */
public class AndroidAlertMessageBox implements RalmevelApp.MessageBox {

    private final Activity activity;

    /**
     * Dialogs are built against this activity and posted to its UI thread.
     */
    public AndroidAlertMessageBox(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each listener method matches one button role: positive, neutral or negative.
     */
    @Override
    public void show(final Listener listener, final String title, final String description, final String negativeButtonText, final String positiveButtonText, final String neitralButtonText) {
        // show may be called off the UI thread, so building and showing are posted to it; show
        // returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(description)
                        .setCancelable(false);
                if (positiveButtonText != null) {
                    // The listener methods run on the UI thread, since dialog click callbacks
                    // arrive there.
                    builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.positiveTapped();
                        }
                    });
                }
                if (neitralButtonText != null) {
                    builder.setNeutralButton(neitralButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.neutralTapped();
                        }
                    });
                }
                if (negativeButtonText != null) {
                    builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.negativeTapped();
                        }
                    });
                }
                // Builds and shows in one step; the dialog object is not kept, so nothing here can
                // dismiss it later.
                builder.show();
            }
        });
    }
}
