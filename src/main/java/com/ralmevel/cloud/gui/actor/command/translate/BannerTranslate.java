/*
 * Looks up localized banner header text through LF, keyed by this class.
 */
package com.ralmevel.cloud.gui.actor.command.translate;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;

public class BannerTranslate implements IBannerTranslate, ITranslate {

    @Override
    public String getHeaderText(String name) {
        // Slashes become underscores, so "movies/new" is looked up as "movies_new"; a null name
        // throws NullPointerException.
        return trd("", name.replace('/','_'));
    }

    @Override
    public String tr(String... name) {
        return LF.trs(getClass(), name);
    }

    @Override
    public String trd(String def, String... name) {
        return LF.trsd(getClass(), def, name);
    }

}
