/*
 * Localizes values only for Genre: genre names go through LF.trgenres, with the value passed as
 * both arguments. Values of any other class pass through unchanged.
 */
package com.ralmevel.cloud.gui.actor.utils;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.entity.LocalLocalizeTransformation;

public class LocalizeTranslation implements LocalLocalizeTransformation {

    /**
     * A shared instance; the class keeps no state.
     */
    public static LocalLocalizeTransformation DEFAULT = new LocalizeTranslation();

    @Override
    public String translate(Class clazz, String value) {
        return clazz == Genre.class ? LF.trgenres(value, value) : value;
    }
}
