/*
 * Guards an action behind the parental PIN. showAlert first asks the manager whether a parental
 * session is already active, and if it is, it reports onPassed without any dialog. Otherwise it
 * shows a dialog asking for a numeric PIN. OK checks the PIN through the manager: a correct PIN
 * reports onPassed, and a wrong one shows an error toast and a new dialog. Cancel reports
 * onFailed. Dialog texts come from LF, looked up under this class.
 */
package com.ralmevel.cloud.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.widget.EditText;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.ralmevel.cloud.managers.parent.IParentControlManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;

public class ParentControlAlert implements ITranslate {

    public interface Listener {

        void onPassed(@NonNull ParentControlAlert alert);

        void onFailed(@NonNull ParentControlAlert alert);
    }

    @NonNull
    private final Context context;

    @NonNull
    private final IParentControlManager parentControlManager;

    @Nullable
    private Listener listener;

    public ParentControlAlert(@NonNull final Context context, @NonNull final IParentControlManager parentControlManager) {
        this.context = context;
        this.parentControlManager = parentControlManager;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Nullable
    public Listener getListener() { return listener; }

    /**
     * Builds a new dialog on each call; the retry path below depends on this, because the button
     * click has already closed the previous dialog.
     */
    private void internalShowAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(tr("pin", "title"));

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        input.setHint(tr("pin", "hint"));
        input.setSingleLine();
        // A numeric keyboard with masked input, so the PIN is not shown as it is typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        alert.setView(input);


        alert.setPositiveButton(LF.trg("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                // The entered text goes to the manager unchecked, so an empty PIN is sent as an
                // empty string and the manager decides the result.
                parentControlManager.checkPin(input.getText().toString(), false, new BoolCompletion() {
                    @Override
                    public void onCompleted(boolean successful, Exception exception) {
                        if (successful) {
                            if (listener != null) {
                                listener.onPassed(ParentControlAlert.this);
                            }
                        }
                        else {
                            // Shows the exception's localized message, or the generic error text
                            // if there is none.
                            ToastUtils.makeToast(context, exception).show();
                            // Asks again with no limit on attempts, until the PIN is accepted or
                            // the user presses Cancel.
                            internalShowAlert();
                        }
                    }
                });
            }
        });

        // Only this button reports onFailed. No cancel listener is set, so closing the dialog by
        // back press or an outside touch reports neither outcome.
        alert.setNegativeButton(LF.trg("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onFailed(ParentControlAlert.this);
                }
            }
        });

        alert.show();
    }

    /**
     * The listener must be set before this call, because it is read only when the session check or
     * a dialog button completes.
     */
    public void showAlert() {
        parentControlManager.checkSessionActive(new BoolCompletion() {
            @Override
            public void onCompleted(boolean successful, Exception exception) {
                if (successful) {
                    if (listener != null) {
                        listener.onPassed(ParentControlAlert.this);
                    }
                }
                else {
                    internalShowAlert();
                }
            }
        });

    }

    // @Overriding ITranslate

    @Override
    public String tr(String... path) {
        // Looks up text under this class and the given path; for example, tr("pin", "title") gives
        // the dialog title.
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        // Does the same lookup as tr, passing defaultValue on to LF as well.
        return LF.trd(getClass(), defaultValue, path);
    }
}
