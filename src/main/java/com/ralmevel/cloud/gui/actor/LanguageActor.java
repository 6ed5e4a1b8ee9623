/*
 * Menu button that cycles through the translations offered by the default LocalizationFacade,
 * wrapping round to the first after the last. It registers as an observer of that facade. On each
 * language change it updates its short-name label, retranslates the status bar header and starts a
 * content reload through an InitRequestManager. While that reload is running, triggers are
 * ignored. An optional ChangeLanguageListener is told of every notification, and internalDispose
 * removes the observer registration.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.localization.LocalizationFacade;
import com.galleza.localization.exception.LocaleNotFoundException;
import com.galleza.ralmevel.api.ApiFacade;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.InitRequestManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LanguageActor extends MenuActor implements Observer
{
    private static final String TAG = LanguageActor.class.getSimpleName();

    private List<String> localeNames;
    private int currentIndex = -1;
    /**
     * Set true when a reload starts in update(Observable, Object) and cleared in initCompleted
     * whether or not it had an error; trigger does nothing while it is true.
     */
    private boolean initRequestProgress = false;
    private final InitRequestManager initRequestManager = new InitRequestManager(RalmevelApp.getDataManager(), ApiFacade.api());

    private final InitRequestManager.InitRequestListener initRequestListener = new InitRequestManager.InitRequestListener()
    {
        // Runs for both success and failure, so an error never leaves triggers blocked.
        @Override
        public void initCompleted(boolean hasError)
        {
            LanguageActor.this.initRequestProgress = false;
        }

        @Override
        public void initData(int count)
        {

        }

        @Override
        public void initError(int requestId, Exception ex)
        {
            ex.printStackTrace();
        }
    };

    private ChangeLanguageListener changeListener;

    public LanguageActor(Skin skin)
    {
        super(LocalizationFacade.defaultLocalizationFacade().getLangShortName(), RalmevelApp.getInstance().getDrawableRegion("interface", "34"), skin);
        LocalizationFacade.defaultLocalizationFacade().addObserver(this);
        updateLanguage();
    }

    public void setChangeLanguageListener(ChangeLanguageListener listener)
    {
        this.changeListener = listener;
    }

    @Override
    public void internalDispose()
    {
        LocalizationFacade.defaultLocalizationFacade().deleteObserver(this);
        super.internalDispose();
    }

    private void updateLanguage ()
    {
        localeNames = LocalizationFacade.defaultLocalizationFacade().getAvailableTranslations();
        String currentLocale = LocalizationFacade.defaultLocalizationFacade().getLocale();
        // Becomes -1 when the current locale is not in the list, in which case the next trigger
        // moves to index 0.
        currentIndex = localeNames.indexOf(currentLocale);
    }

    @Override
    protected void update()
    {
        super.update();
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Only notifications from the default facade refresh the label and reload content; other
        // observables skip this block.
        if (o == LocalizationFacade.defaultLocalizationFacade())
        {
            setText(LocalizationFacade.defaultLocalizationFacade().getLangShortName());
            RalmevelApp.getInstance().getStatusBar().translateHeader();
            initRequestProgress = true;
            initRequestManager.prepareContent(initRequestListener);
        }

        // Reached for every notification, including ones from other observables.
        if (changeListener != null)
        {
            changeListener.onLanguageChanged();
        }
    }

    @Override
    public void trigger()
    {
        if (localeNames != null && !initRequestProgress)
        {
            // Example with three translations at index 2: the index becomes 3, equals the size and
            // wraps to 0. With a single translation at index 0 it wraps back to 0, so nothing
            // changes.
            int oldIndex = currentIndex;
            currentIndex++;
            if (currentIndex == localeNames.size())
            {
                currentIndex = 0;
            }
            if (oldIndex != currentIndex)
            {
                try
                {
                    // currentIndex has already advanced, so if this locale is not found the next
                    // trigger moves on past it. The label is not set here but in
                    // update(Observable, Object).
                    LocalizationFacade.defaultLocalizationFacade().changeLanguage(localeNames.get(currentIndex));
                } catch (LocaleNotFoundException ex)
                {
                    GdxUtils.error(TAG, "trigger", ex);
                }
            }
        }
    }

    /**
     * Implemented by callers that must react after the language button is notified.
     */
    public interface ChangeLanguageListener
    {
        public void onLanguageChanged();
    }
}
