/*
 * Contract for one locale: prepare() loads it, tr() resolves a key path to text, and the getters
 * expose its descriptive info.
 */
package com.galleza.localization.impl;

import com.galleza.localization.exception.InvalidPathException;
import com.galleza.localization.exception.ParseLocaleException;

public interface ILocalization {
    void prepare() throws ParseLocaleException;

    void close();

    String tr(String[] path) throws InvalidPathException;

    String getName();

    String getShortName();

    String getApiName();

    String getLangHeader();

    String getFileName();
}
