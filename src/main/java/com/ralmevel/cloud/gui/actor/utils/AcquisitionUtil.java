/*
 * Asks the server which subscription options would give access to an asset, then shows a dialog
 * about them whose OK button opens the purchases page. perform records the asset or its id and
 * sends a request tagged with this instance. The observer, registered at construction, picks out
 * replies with that tag and, on the GL thread, either shows an error toast or stores the returned
 * options and opens the dialog. cancel and dispose set a flag that stops the OK button from
 * opening the page, and dispose also unregisters the observer.
 */
package com.ralmevel.cloud.gui.actor.utils;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.SubscriptionInfo;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.utils.PassthroughAuth;

import java.util.Observable;
import java.util.Observer;

public class AcquisitionUtil implements ITranslate, Disposable {

    private static final String TAG = AcquisitionUtil.class.getSimpleName();

    private Asset asset;
    private long assetId;
    /**
     * Starts empty so getText works even before any answer arrives.
     */
    private SubscriptionInfo.SubscriptionInfoList options = new SubscriptionInfo.SubscriptionInfoList();

    private final ApiFacade facade = ApiFacade.api();
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg instanceof NotificationMessage) {
                final NotificationMessage msg = (NotificationMessage) arg;
                // An identity match on this instance, so several instances can run at once and
                // each reacts only to its own replies.
                if (msg.tag ==AcquisitionUtil.this) {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (msg.error != null)
                                handleError(msg.error);
                            else {
                                if (msg.response instanceof SubscriptionInfo.Answer)
                                    handleAnswer((SubscriptionInfo.Answer) msg.response);
                                else {
                                    // Any other response type is only logged, and no dialog
                                    // appears.
                                    GdxUtils.error(TAG, "unknown response: " + msg.response);
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    private boolean isCancelled = false;

    {
        facade.register(networkObserver);
    }

    @Override
    public void dispose() {
        isCancelled = true;
        facade.unregister(networkObserver);
    }

    public void askUser() {

        RalmevelApp.getInstance().showMessage(getTitle(), getText(), tr("dialog", "ok"),
                null, tr("dialog", "cancel"), new RalmevelApp.MessageBox.Listener() {
                    @Override
                    public void positiveTapped() {
                        // The flag is read at tap time, so cancelling while the dialog is open
                        // still suppresses the page.
                        if (!isCancelled)
                            openURL();
                    }

                    @Override
                    public void neutralTapped() {

                    }

                    @Override
                    public void negativeTapped() {

                    }
                }
        );
    }

    private void handleAnswer(SubscriptionInfo.Answer answer) {
        // Missing data counts as no options, which makes getText fall back to the default text.
        if (answer.data != null)
            options = answer.data;
        else
            options = new SubscriptionInfo.SubscriptionInfoList();
        askUser();
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        // The asset must not be null, because its id is read here.
        assetId = asset.id;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAssetId(long assetId) {
        // Clears any earlier asset, so getTitle uses the default title and getAssetTitle uses the
        // generic "it" text.
        this.asset = null;
        this.assetId = assetId;
    }

    public long getAssetId() {
        return assetId;
    }

    private void handleError(Exception exception) {
        RalmevelApp.getInstance().getToast().show(
                tr("error", "title"),
                tr("error", "msg"),
                5
        );
    }


    private String getAssetTitle() {
        return asset != null && asset.title != null ? asset.getLocalizedTitle(LF.l()) : tr("texts", "it");
    }

    /**
     * Checks run in order (channel, package, movie), and the first match picks the title key.
     */
    private String getTitle() {
        return asset == null ? tr("dialog", "title_default")
              : asset.isChannel() ? tr("dialog", "title_live")
              : asset.isPackage() ? tr("dialog", "title_package")
              : asset.isMovie() ? tr("dialog", "title_movie")
              : tr("dialog", "title_default")
                ;
    }
    private String getText() {
        // Renewal text wins over everything else. For example, two options without a renewal give
        // the create text, filled with the asset title and the joined subscription names. No
        // options give the default text.
        String text = options.containsRenew() ? tr("texts", "renew_subscriptions")
                : options.size() > 0 ? String.format(tr("texts", "create_subscriptions"),
                getAssetTitle(), options.getJoinedSubscritionNames())
                : tr("texts", "default");
        return text;
    }

    public void openURL() {
        PassthroughAuth.openURL("purchases");
    }

    public void setOptions(SubscriptionInfo.SubscriptionInfoList options) {
        this.options = options;
    }

    public void cancel() {
        isCancelled = true;
    }

    public SubscriptionInfo.SubscriptionInfoList getOptions() {
        return options;
    }

    public String tr(String... key) {
        return LF.tr(getClass(), key);
    }

    @Override
    public String trd(String defaultVal, String... key) {
        return LF.trd(getClass(), defaultVal, key);
    }

    private void internalPerform() {
        // The tag is this instance, which is what the observer compares against.
        facade.lighthouseRequest2(ApiQuery.getAcquisitionOption(assetId).tag(this));
    }

    public void perform(Asset asset) {
        setAsset(asset);
        internalPerform();
    }

    public void perform(long assetId) {
        setAssetId(assetId);
        internalPerform();
    }
}
