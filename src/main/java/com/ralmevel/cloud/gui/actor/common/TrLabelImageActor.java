/*
 * A label image whose three texts are translated through the default LocalizationFacade and
 * translated again whenever that facade notifies its observers. The untranslated texts are kept,
 * so each language change starts again from them. internalDispose removes the observer.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.galleza.localization.LocalizationFacade;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.skin2.LabelImageActorStyle;

import java.util.Observable;
import java.util.Observer;

public class TrLabelImageActor extends LabelImageActor implements Observer {
    private String oriText1;
    private String oriText2;
    private String oriText3;

    private String[] trPrefix;
    private Class<?> trClazz;

    private final LocalizationFacade lf = LocalizationFacade.defaultLocalizationFacade();

    private String[] combinePath(final String name) {
        // Appends name to the prefix path: prefix {"menu","main"} with name "ok" gives
        // {"menu","main","ok"}. trPrefix must not be null.
        final String[] teg = new String[trPrefix.length + 1];
        System.arraycopy(trPrefix, 0, teg, 0, trPrefix.length);
        teg[trPrefix.length] = name;
        return teg;
    }

    protected TrLabelImageActor(Skin skin, Class<? extends LabelImageActorStyle> styleClazz, Class<?> trClazz,
                                String[] trPrefix, String s1, String s2, String s3) {
        super(skin, styleClazz, s1, s2, s3);
        this.oriText1 = s1;
        this.oriText2 = s2;
        this.oriText3 = s3;
        this.trClazz = trClazz;
        this.trPrefix = trPrefix;
        lf.addObserver(this);
        // Runs after the fields are set, since it reads them.
        updateTranslation();
    }

    public TrLabelImageActor(Skin skin, Class<?> trClazz, String[] trPrefix, String s1, String s2, String s3) {
        super(skin, s1, s2, s3);
        this.oriText1 = s1;
        this.oriText2 = s2;
        this.oriText3 = s3;
        this.trClazz = trClazz;
        this.trPrefix = trPrefix;
        lf.addObserver(this);
        updateTranslation();
    }

    private void updateTranslation() {
        String t1 = null, t2 = null, t3 = null;
        if (oriText1 != null) {
            // Keys use the lowercased text, and the original text is the fallback. Null texts stay
            // null and are passed on as null.
            t1 = lf.translateWithDefault(trClazz, oriText1, combinePath(oriText1.toLowerCase()));
        }
        if (oriText2!= null) {
            t2 = lf.translateWithDefault(trClazz, oriText2, combinePath(oriText2.toLowerCase()));
        }
        if (oriText3 != null) {
            t3 = lf.translateWithDefault(trClazz, oriText3, combinePath(oriText3.toLowerCase()));
        }

        setText(t1, t2, t3);
    }

    @Override
    public void internalDispose() {
        lf.deleteObserver(this);
        super.internalDispose();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications from any other observable are ignored.
        if (observable == lf) {
            updateTranslation();
        }
    }
}
