/*
 * Narrows Disableable so actors report a disabled state through isDisabled.
 */
package com.ralmevel.cloud.gui.actor.interfaces;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

public interface IDisableable extends Disableable {
    @Override
    boolean isDisabled();
}
