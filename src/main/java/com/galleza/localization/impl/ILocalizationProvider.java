/*
 * Source of locales, looked up by name or listed as objects or names.
 */
package com.galleza.localization.impl;

import java.util.List;

public interface ILocalizationProvider {
    ILocalization getLocalization(String locale);

    List<ILocalization> getLocalizations();

    List<String> getAvailableLocalization();
}
