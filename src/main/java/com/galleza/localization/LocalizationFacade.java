/*
 * Holds the active localization and routes lookups through it, either by a plain path, under a
 * group name, or under a class's canonical name with fallback up the superclass chain. A provider
 * supplies localizations by locale, and changeLanguage or setImpl swaps the active one and
 * notifies Observable observers with a LanguageUpdateMessage. initialize restores the language
 * saved in libGDX Preferences, falling back to a default, and each successful changeLanguage saves
 * it back.
 */
package com.galleza.localization;

import com.galleza.localization.exception.InvalidPathException;
import com.galleza.localization.exception.LocaleNotFoundException;
import com.galleza.localization.exception.ParseLocaleException;
import com.galleza.localization.impl.ILocalization;
import com.galleza.localization.impl.ILocalizationProvider;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class LocalizationFacade extends Observable {

    private static final String LF_GROUP_GENERAL = "general";
    private static final String LF_GROUP_ERROR = "error";

    /**
     * Preference key, i.e. "com.galleza.localization.LocalizationFacade.currentLang".
     */
    private static final String LF_PREF_TAG = LocalizationFacade.class.getCanonicalName() + ".currentLang";

    public static final String TAG = LocalizationFacade.class.getSimpleName();

    /**
     * Active localization, null until setImpl or a successful changeLanguage; lookups fail through
     * checkImpl while it is null.
     */
    private ILocalization impl;
    private ILocalizationProvider provider;

    /**
     * The locale argument after changeLanguage, or the impl's file name after setImpl; save stores
     * it.
     */
    private String locale;
    private String prefName;
    /**
     * Api names allowed by the listing methods; null means no filtering.
     */
    private String[] allowedLangs;

    /**
     * Looks the path up exactly as given; an InvalidPathException is rethrown wrapped in
     * GdxRuntimeException.
     */
    public String translate(String ...path) {
        checkImpl();
        try {
            return impl.tr(path);
        } catch (InvalidPathException e) {
            throw new GdxRuntimeException(e);
        }
    }

    private String transateGroup(String group, String ...path) {
        checkImpl();
        // Builds a copy one element longer with the group in front, so group "error" and path
        // (net, timeout) give error/net/timeout.
        String[] realPath = new String[path.length + 1];
        System.arraycopy(path, 0, realPath, 1, path.length);
        realPath[0] = group;
        try {
            return impl.tr(realPath);
        } catch (InvalidPathException e) {
            throw new GdxRuntimeException(e);
        }
    }

    public String translateGeneral(String ...path) {
        return transateGroup(LF_GROUP_GENERAL, path);
    }

    public String translateError(String ...path) {
        return transateGroup(LF_GROUP_ERROR, path);
    }

    /**
     * Fails with a clear message instead of a NullPointerException when no localization is active
     * yet.
     */
    private void checkImpl() {
        if (impl == null) {
            throw new GdxRuntimeException("impl is null");
        }
    }

    private void checkProvider() {
        if (provider == null) {
            throw new GdxRuntimeException("provider is null");
        }
    }

    /**
     * Passes null as the default, so a null result means no class in the hierarchy had the path;
     * that is logged and thrown.
     */
    public String translate(Class<?> clazz, String ...path) {
        String result = translateWithDefault(clazz, null, path);
        if (result == null) {
            TLogger.error(TAG, "unknown path: " + clazz.getCanonicalName() + "/" + Utils.combinePath(path));
            throw new RuntimeException(new InvalidPathException(path));
        }
        return result;
    }

    public String translateSplit(Class<?> clazz, String ... path) {
        return translate(clazz, Utils.createSplitted(path));
    }

    public String translateSplitWithDefault(Class<?> clazz, String defaultValue, String ... path) {
        return translateWithDefault(clazz, defaultValue, Utils.createSplitted(path));
    }

    public String translateWithDefault(String defaultValue, String... path) {
        checkImpl();
        String result = defaultValue;
        try {
            result = impl.tr(path);
        } catch (InvalidPathException e) {
            TLogger.error(TAG, Utils.combinePath(path));
        }
        return result;
    }

    public String translateWithDefault(Class<?> clazz, String defaultValue, String ...path) {
        checkImpl();
        String result = defaultValue;
        // Slot 0 holds the class name, which changes on each pass while the rest of the path stays
        // fixed.
        String[] realPath = new String[path.length + 1];
        System.arraycopy(path, 0, realPath, 1, path.length);
        Class<?> currentClazz = clazz;
        // walk up the class hierarchy until a translation is found
        while (currentClazz != null) {
            // For Foo extends Bar the tries are Foo/path, then Bar/path, then
            // java.lang.Object/path; the loop ends when getSuperclass returns null, leaving
            // defaultValue if nothing matched.
            realPath[0] = currentClazz.getCanonicalName();
            try {
                result = impl.tr(realPath);
                break;
            } catch (InvalidPathException ignore) {
                currentClazz = currentClazz.getSuperclass();
            }
        }
        TLogger.log(TAG, "translate for " + Utils.combinePath(realPath) + " found: " + result);
        return result;
    }

    /**
     * The provider must be set first. An unknown locale raises LocaleNotFoundException at once,
     * but a failure in prepare is only logged, and the old impl stays active.
     */
    public void changeLanguage(final String locale) throws LocaleNotFoundException {
        final ILocalization newImpl = provider.getLocalization(locale);

        if (newImpl == null) {
            throw new LocaleNotFoundException(locale);
        }

        // Swaps impl before closing the old one and notifying, so observers read the new language,
        // then persists it with save.
        final Runnable runnableSet = new Runnable() {
            @Override
            public void run() {
                final ILocalization oldImpl = impl;
                impl = newImpl;
                LocalizationFacade.this.locale = locale;
                if (oldImpl != null) {
                    oldImpl.close();
                }
                fire();
                save();
                TLogger.log(TAG, "locale changed to: " + locale);
            }
        };

        final Runnable runnablePrepare = new Runnable() {
            @Override
            public void run() {
                try {
                    newImpl.prepare();
                    runnableSet.run();
                } catch (Exception ex) {
                    TLogger.error(TAG, "changeLang", ex);
                }
            }
        };

        runnablePrepare.run();
    }

    /**
     * Lazy holder: the JVM creates the shared facade on the first call to
     * defaultLocalizationFacade, and class initialization makes that thread-safe.
     */
    private static class Holder {
        public static LocalizationFacade defaultFacade = new LocalizationFacade();
    }

    public static LocalizationFacade defaultLocalizationFacade() {
        return Holder.defaultFacade;
    }

    public ILocalization getImpl() {
        return impl;
    }

    /**
     * prepare runs before the assignment, so a ParseLocaleException leaves the current impl in
     * place; nothing is written to Preferences.
     */
    public void setImpl(ILocalization impl) throws ParseLocaleException {
        impl.prepare();
        this.impl = impl;
        this.locale = impl.getFileName();
        fire();
    }

    public ILocalizationProvider getProvider() {
        return provider;
    }

    public void setProvider(ILocalizationProvider provider) {
        this.provider = provider;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * With allowedLangs set, the provider's order is kept and other names are dropped, e.g. (en,
     * de, fr) with allowed {en, fr} gives (en, fr).
     */
    public List<String> getAvailableTranslations() {
        checkProvider();
        List<String> localizations = provider.getAvailableLocalization();
        List<String> list;
        if (allowedLangs != null) {
            list= new ArrayList<String>(localizations.size());
            for (String s : localizations) {
                if (ArrayUtils.contains(allowedLangs, s)) {
                    list.add(s);
                }
            }
        } else {
            list = localizations;
        }
        return list;
    }

    /**
     * Only the filtered branch calls prepare before reading each api name; one whose prepare
     * throws ParseLocaleException is logged and left out.
     */
    public List<ILocalization> getAvailableLocalizations() {
        checkProvider();
        List<ILocalization> list = provider.getLocalizations();
        List<ILocalization> available;
        if (allowedLangs != null) {
            available = new ArrayList<ILocalization>(list.size());
            for (ILocalization l : list) {
                try {
                    l.prepare();
                    if (ArrayUtils.contains(allowedLangs, l.getApiName())) {
                        available.add(l);
                    }
                } catch (ParseLocaleException e) {
                    TLogger.error(TAG, "error",  e);
                }
            }
        } else {
            available = list;
        }
        return available;
    }

    public String getFullLangName() {
        checkImpl();
        return impl.getName();
    }

    public String getLangShortName() {
        checkImpl();
        return impl.getShortName();
    }

    public String getLangApiName() {
        checkImpl();
        return impl.getApiName();
    }

    public String getLangHeader() {
        checkImpl();
        return impl.getLangHeader();
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the changed
     * flag is set.
     */
    private void fire() {
        checkImpl();
        LanguageUpdateMessage msg = new LanguageUpdateMessage();
        msg.fileName = locale;
        msg.name = impl.getName();
        msg.shortName = impl.getShortName();
        msg.apiName = impl.getApiName();
        setChanged();
        notifyObservers(msg);
    }

    public String getPrefName() {
        return prefName;
    }

    public void setPrefName(String prefName) {
        this.prefName = prefName;
    }

    private void initializeDefault(String defaultLang) {
        try {
            changeLanguage(defaultLang);
        } catch (LocaleNotFoundException e) {
            TLogger.error(TAG, "initialize exception: " + e.toString());
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Needs prefName set and Gdx.app available. The saved language is tried first; if it is absent
     * or unknown, or its prepare failed and impl is still null, defaultLang is used, and an
     * unknown default ends in GdxRuntimeException.
     */
    public void initialize(String defaultLang, String[] allowedLangs) {
        this.allowedLangs = allowedLangs;
        try {
            Preferences preferences = Gdx.app.getPreferences(prefName);
            String value = preferences.getString(LF_PREF_TAG);
            if (!StringUtils.isEmpty(value)) {
                changeLanguage(value);
                if (impl == null) {
                    initializeDefault(defaultLang);
                }
            } else {
                initializeDefault(defaultLang);
            }
        } catch (LocaleNotFoundException e) {
            initializeDefault(defaultLang);
        }
    }

    /**
     * Writes nothing when locale is null or empty, and any Preferences failure is logged rather
     * than thrown.
     */
    public void save() {
        try {
            if (!StringUtils.isEmpty(locale)) {
                Preferences preferences = Gdx.app.getPreferences(prefName);
                preferences.putString(LF_PREF_TAG, locale);
                preferences.flush();
            }
        } catch (Exception e) {
            TLogger.error(TAG, "exception: " + e.toString());
        }
    }

    public class LanguageUpdateMessage {
        public String name;
        public String fileName;
        public String shortName;
        public String apiName;
    }

}
