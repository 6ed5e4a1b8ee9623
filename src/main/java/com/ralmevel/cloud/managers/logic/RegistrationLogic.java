/*
 * Runs a two-step phone registration through the API facade. start sends the phone, password and
 * language, and continueWithCode confirms with the SMS code, reading the phone back from the first
 * query. Responses arrive in update, are matched by identity against step1Request and
 * step2Request, and reach the listener through GdxUtils.postRunnable. showError turns error
 * messages into localized header and message texts by substring. The instance registers with the
 * facade when constructed, and close unregisters it.
 */
package com.ralmevel.cloud.managers.logic;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Observable;
import java.util.Observer;

public class RegistrationLogic implements Observer, ITranslate {

    private static final boolean MOCK_RESPONSE = false;
    private static final String TAG = RegistrationLogic.class.getSimpleName();

    private final ApiFacade facade = ApiFacade.api();
    /**
     * A single per-instance object is attached to both registration queries through Query.tag.
     */
    private final Object tag = new Object();
    private Query step1Request;
    private Query step2Request;
    private Listener listener;

    public RegistrationLogic() {
        facade.register(this);
    }

    public void close() {
        facade.unregister(this);
    }

    /**
     * The substring tests run in order and the first match wins; a message matching none keeps the
     * server texts. For example, a message containing "already registered" selects the
     * already_registered pair.
     */
    private void showError(Exception e) {

        // Final copies are needed because the anonymous Runnable captures them, while errorHeader
        // and errorMsg are reassigned above.
        final String finalErrorHeader, finalErrorMsg;

        String msgError = e.getMessage();
        // errors without a message fall back to the generic server error
        if(msgError == null) msgError = "";
        String errorHeader = tr("error", "server", "header");
        String errorMsg = tr("error", "server", "msg");
        if(msgError.contains("already registered")) {
            errorHeader = tr("error", "already_registered", "header");
            errorMsg = tr("error", "already_registered", "msg");
        } else if(msgError.contains("invalid registration code")) {
            errorHeader = tr("error", "invalid_registration_code", "header");
            errorMsg = tr("error", "invalid_registration_code", "msg");
        } else if(msgError.contains("invalid subscriber nar msisdn")) {
            errorHeader = tr("error", "invalid_subscriber", "header");
            errorMsg = tr("error", "invalid_subscriber", "msg");
        } else if(msgError.contains("invalid subscriber nar password")) {
            errorHeader = tr("error", "invalid_password", "header");
            errorMsg = tr("error", "invalid_password", "msg");
        }

        finalErrorHeader = errorHeader;
        finalErrorMsg = errorMsg;

        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.showError(RegistrationLogic.this, finalErrorHeader, finalErrorMsg);
                }
            }
        });
    }

    /**
     * This reports the generic server texts directly on the calling thread, without posting a
     * runnable.
     */
    private void processServerError() {
        if(listener != null) {
            listener.showError(this, tr("error", "server", "header"), tr("error", "server", "msg"));
        }
    }

    private void handleStep1(final NotificationMessage msg) {
        if(msg.error == null) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.gotoSmsCode(RegistrationLogic.this);
                    }
                }
            });
        } else {
            // step1Request is not cleared on error, so start stays blocked until reset() is
            // called.
            showError(msg.error);
        }
    }

    private void handleStep2(final NotificationMessage msg) {
        if(msg.error == null) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.completed(RegistrationLogic.this);
                    }
                }
            });
        } else {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Clearing step2Request lets continueWithCode submit another code. showError
                    // then posts again, so the listener runs one post later.
                    step2Request = null;
                    showError(msg.error);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object obj) {
        if(obj instanceof NotificationMessage && ((NotificationMessage) obj).query != null) {
            NotificationMessage msg = (NotificationMessage) obj;

            // Exceptions thrown while dispatching are logged here rather than passed back to the
            // facade's notifier.
            try {
                if(msg.query == step1Request) {
                    handleStep1(msg);
                } else if(msg.query == step2Request) {
                    handleStep2(msg);
                }
            } catch (Exception e) {
                GdxUtils.error(TAG, "ex", e);
            }
        }
    }

    /**
     * After a reset, responses to the old queries no longer match either field and are ignored.
     */
    public void reset() {
        step1Request = null;
        step2Request = null;
    }

    public void start(String phoneNumber, String password, String lang) {
        // Only one step-1 request is allowed until reset(), whether or not it succeeded.
        if(step1Request != null) return;
        step1Request = facade.lighthouseRequest(ApiQuery.register(phoneNumber, password, lang).tag(tag), Result.class);
    }

    public void continueWithCode(String code) {
        // Step 2 needs a step-1 query to exist, but not a successful step-1 response. A second
        // confirmation is refused while one is pending or completed.
        if(step1Request == null) return;
        if(step2Request != null) return;
        // The phone number is read back from the step-1 query's params under the key "phone" and
        // cast to String.
        step2Request = facade.lighthouseRequest(ApiQuery.registerConfirm((String) step1Request.params.get("phone"), code).tag(tag), Result.class);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    public static interface Listener {
        void gotoSmsCode(RegistrationLogic logic);
        void completed(RegistrationLogic logic);
        void showError(RegistrationLogic logic, String header, String msg);
    }


}
