/*
 * Builds a new libGDX Skin from the internal uiskin_white.json file on every call.
 */
package com.ralmevel.cloud.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class SkinUtils {

    public static Skin uiSkin(){
        return new Skin(Gdx.files.internal("uiskin_white.json"));
    }
}
