/*
 * Static shortcuts that each fetch the shared default LocalizationFacade and forward to one of its
 * lookups, so callers need no facade reference. Every method reaches checkImpl, so each throws
 * GdxRuntimeException until the facade has an active localization.
 */
package com.galleza.localization;

public class LF {

    public static String trd(String defaultValue, String... path) {
        return LocalizationFacade.defaultLocalizationFacade().translateWithDefault(defaultValue, path);
    }

    /**
     * Puts the "general" group in front of the path, e.g. trg("menu") looks up general/menu.
     */
    public static String trg(String... path) {
        return LocalizationFacade.defaultLocalizationFacade().translateGeneral(path);
    }

    /**
     * Lowercases the genre and looks it up under "genres", so "Rock" becomes genres/rock; a
     * missing key yields defaultValue.
     */
    public static String trgenres(String genre, String defaultValue) {
        return LocalizationFacade.defaultLocalizationFacade().translateWithDefault(defaultValue, "genres", genre.toLowerCase());
    }

    public static String tre(String... path) {
        return LocalizationFacade.defaultLocalizationFacade().translateError(path);
    }

    public static String tr(String ...path) {
        return LocalizationFacade.defaultLocalizationFacade().translate(path);
    }

    /**
     * Throws RuntimeException when no class in clazz's superclass chain has the path.
     */
    public static String tr(Class<?> clazz, String ...path) {
        return LocalizationFacade.defaultLocalizationFacade().translate(clazz, path);
    }

    /**
     * Splits each element on '/' first, so trsd(C, "x", "menu/title") resolves like trd(C, "x",
     * "menu", "title").
     */
    public static String trsd(Class<?> clazz, String defaultValue, String ...path) {
        return LocalizationFacade.defaultLocalizationFacade().translateSplitWithDefault(clazz, defaultValue, path);
    }

    public static String trs(Class<?> clazz, String... path) {
        return LocalizationFacade.defaultLocalizationFacade().translateSplit(clazz, path);
    }

    public static String trd(Class<?> clazz, String defaultValue, String ...path) {
        return LocalizationFacade.defaultLocalizationFacade().translateWithDefault(clazz, defaultValue, path);
    }

    public static String l() {
        return LocalizationFacade.defaultLocalizationFacade().getLangApiName();
    }

    public static String header() {
        return LocalizationFacade.defaultLocalizationFacade().getLangHeader();
    }

}
