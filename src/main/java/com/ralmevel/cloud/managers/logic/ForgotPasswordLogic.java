/*
 * Runs a three-step password reset through the API facade. start requests a reset for a phone
 * number, and checkSmsCode sends the SMS code with the reset id from the first response.
 * changePassword then sends the new password with that id and code. Responses arrive in update as
 * observer notifications and are routed by comparing the message's query, by identity, with the
 * three stored request objects. Each handler posts its listener callback through
 * GdxUtils.postRunnable. The instance registers with the facade when constructed, and close
 * unregisters it. reset clears all progress so the flow can start over.
 */
package com.ralmevel.cloud.managers.logic;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.PasswordReset;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.impl.errors.BaseServerError;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Observable;
import java.util.Observer;

public class ForgotPasswordLogic implements Observer, ITranslate {

    private static final String TAG = ForgotPasswordLogic.class.getSimpleName();

    private final ApiFacade facade = ApiFacade.api();
    /**
     * These three queries act as step-progress flags, and update uses them as routing keys; a null
     * field means that step has not been sent or was cleared.
     */
    private Query resetRequest;
    private Query codeCheckRequest;
    private Query passwordChangeRequest;
    private Listener listener;
    private String code;
    /**
     * resetId is set only by a successful reset response, and both later steps require it.
     */
    private String resetId;

    public ForgotPasswordLogic() {
        facade.register(this);
    }

    public void close() {
        facade.unregister(this);
    }

    public void reset() {
        resetRequest = null;
        codeCheckRequest = null;
        passwordChangeRequest = null;
        code = null;
        resetId = null;
    }

    public void start(String phoneNumber) {
        // Only one reset request can exist at a time. The field is cleared only by a reset error
        // or by reset().
        if(resetRequest != null) return;
        resetRequest = facade.lighthouseRequest(ApiQuery.resetPassword(phoneNumber), PasswordReset.class);
    }

    public void checkSmsCode(String code) {
        if(resetRequest == null) return;
        // A call made before the reset response arrives does nothing, because resetId is still
        // null. A repeated call replaces codeCheckRequest, so a reply to the earlier query no
        // longer matches in update.
        if(resetId == null) return;

        // The code is kept so that changePassword sends the same code that was checked.
        this.code = code;
        codeCheckRequest = facade.lighthouseRequest(ApiQuery.checkResetPasswordCode(resetId, code), Result.class);
    }

    public void changePassword(String password) {
        if(resetRequest == null) return;
        // A failed code check clears codeCheckRequest on the posted runnable, which then makes
        // this call a no-op until the code is checked again.
        if(codeCheckRequest == null) return;
        if(resetId == null) return;
        if(code == null) return;
        passwordChangeRequest = facade.lighthouseRequest(ApiQuery.changeResetPassword(resetId, code, password), Result.class);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void handleReset(final NotificationMessage msg) {
        if(msg.error == null) {
            // resetId is stored on the notifying thread at once, before the listener is called on
            // the posted runnable.
            resetId = ((PasswordReset) msg.response).reset_id;
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.showSmsScreen(ForgotPasswordLogic.this);
                    }
                }
            });
        } else {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Clearing resetRequest on error lets start() be tried again.
                    resetRequest = null;
                    if(listener != null) {
                        // The header is always the generic one. The message is replaced by the
                        // error's own localized text only when the error is a BaseServerError.
                        String h = tr("error", "general", "header");
                        String m = tr("error", "general", "msg");
                        if(msg.error instanceof BaseServerError) {
                            m = msg.error.getLocalizedMessage();
                        }
                        listener.onError(ForgotPasswordLogic.this, h, m);
                    }
                }
            });
        }
    }

    private void handleCodeCheck(final NotificationMessage msg) {
        if(msg.error == null) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.showPasswordChangeScreen(ForgotPasswordLogic.this);
                    }
                }
            });
        } else {

            final String errorHeader;
            final String errorMsg;

            // The error text is classified by a substring of its toString output. "invalid
            // registration code" gives the SMS-specific texts, and anything else gives the generic
            // ones.
            if(msg.error.toString().contains("invalid registration code")) {
                errorHeader = tr("error", "sms", "header");
                errorMsg = tr("error", "sms", "msg");
            } else {
                errorHeader = tr("error", "general", "header");
                errorMsg = tr("error", "general", "msg");
            }

            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Clearing codeCheckRequest lets the user submit the code again.
                    codeCheckRequest = null;
                    if(listener != null) {
                        listener.onError(ForgotPasswordLogic.this, errorHeader, errorMsg);
                    }
                }
            });
        }
    }

    private void handlePasswordChange(final NotificationMessage msg) {
        if(msg.error == null) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.completed(ForgotPasswordLogic.this);
                    }
                }
            });
        } else {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Clearing passwordChangeRequest allows another password attempt.
                    passwordChangeRequest = null;
                    if(listener != null) {
                        listener.onError(ForgotPasswordLogic.this, tr("error", "general", "header"), tr("error", "general", "msg"));
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Messages without a query are ignored. A query that matches none of the stored fields,
        // including one dropped by reset or replaced by a later call, falls through without
        // effect.
        if(obj instanceof NotificationMessage && ((NotificationMessage) obj).query != null) {
            NotificationMessage msg = (NotificationMessage) obj;

            if(msg.query == resetRequest) {
                handleReset(msg);
            } else if(msg.query == codeCheckRequest) {
                handleCodeCheck(msg);
            } else if(msg.query == passwordChangeRequest) {
                handlePasswordChange(msg);
            }
        }
    }

    @Override
    public String tr(String... path) {
        // Keys resolve under this class through getClass.
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    public static interface Listener {
        void completed(ForgotPasswordLogic logic);
        void showSmsScreen(ForgotPasswordLogic logic);
        void showPasswordChangeScreen(ForgotPasswordLogic logic);
        void onError(ForgotPasswordLogic logic, String title, String message);
    }
}
