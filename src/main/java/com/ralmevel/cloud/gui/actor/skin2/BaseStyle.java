/*
 * Root of the style chain; fillBase copies the black background and needs a non-null source.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Основной стиль
 * */
public class BaseStyle {
    public Drawable blackBackground;

    public void fillBase(BaseStyle skin){
        this.blackBackground = skin.blackBackground;
    }
}
