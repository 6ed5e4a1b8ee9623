/*
 * Decides whether a content item may be opened under parental control and reports the result to a
 * Listener. startChecking reports success at once in three cases: parental control is off, the
 * subclass's isBlocked allows the item, or the item is null. Otherwise it sets up the PIN-entry
 * screen and shows it. A correct PIN pops that screen and reports success, and cancelling reports
 * failure. Subclasses supply only isBlocked and getTitle for their item type. The listener is read
 * when each result is delivered, so it must be set before startChecking for the immediate paths.
 */
package com.ralmevel.cloud.managers.checkers;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.AskParentControlPasswordScreen;
import com.ralmevel.cloud.managers.parent.ParentControlManager;

import ua.com.integer.dde.kernel.DDKernel;

public abstract class BaseParentControlChecker<T> implements ITranslate {

    private final static String TAG = BaseParentControlChecker.class.getSimpleName();

    /**
     * The kernel and the parental-control manager are taken from the application singletons when
     * the checker is constructed.
     */
    protected final DDKernel kernel = RalmevelApp.getInstance();
    protected final ParentControlManager pcManager = RalmevelApp.parent();
    protected final T movie;
    protected Listener<T> listener;
    protected AskParentControlPasswordScreen screen;

    public BaseParentControlChecker(T movie) {
        this.movie = movie;
    }

    public void startChecking() {

        // This test comes before the null check, so with control disabled even a null movie goes
        // straight to success.
        if(!pcManager.isEnabled()) {
            if(listener != null) {
                listener.success(this, movie);
            }
            return;
        }

        if(movie != null) {
            boolean allow = !isBlocked(movie);
            if(allow) {
                if(listener != null) {
                    listener.success(this, movie);
                }
            } else {
                String title = getTitle(movie);
                // A non-null title is inserted into the "pin_with_title" format; a null title
                // selects the untitled "pin_without_title" header.
                String s = title != null ? String.format(tr("pin_with_title"), title) : tr("pin_without_title");
                // The screen instance comes from the kernel and is reconfigured on every blocked
                // check. It is not created new each time, so all three settings below are
                // reapplied.
                screen = kernel.getScreen(AskParentControlPasswordScreen.class);
                screen.setCreateNewPassword(false);
                screen.setHeaderTitle(s);
                screen.setListener(new AskParentControlPasswordScreen.Listener() {
                    @Override
                    public void onSuccess(String pin) {
                        // The PIN screen is popped before the listener runs, so the listener acts
                        // from the screen that was showing before. The cancel path below does not
                        // pop it here.
                        kernel.previousScreen(true);
                        if(listener != null) {
                            listener.success(BaseParentControlChecker.this, movie);
                        }

                    }

                    @Override
                    public void onCancel() {
                        if(listener != null) {
                            listener.failure(BaseParentControlChecker.this);
                        }
                    }
                });
                kernel.showScreen(AskParentControlPasswordScreen.class, true);
            }
        } else {
            // A null item is logged, but the check still reports success, passing null as the
            // item.
            GdxUtils.warning(TAG, "Empty object for checking");
            if(listener != null) {
                listener.success(this, null);
            }
        }
    }

    protected abstract boolean isBlocked(T object);
    protected abstract String getTitle(T object);

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public String tr(String... path) {
        // Translation keys resolve against the runtime subclass through getClass, so each concrete
        // checker has its own key space.
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    public interface Listener<T> {
        void success(BaseParentControlChecker<T> checker, T movie);
        void failure(BaseParentControlChecker<T> checker);
    }
}
