package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click listener that reacts only to taps on the background of the actor it is added to, not
 * to taps on its children.
 */
public class BackgroundClickListener extends ClickListener {

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (event.getTarget() != event.getListenerActor()) {
            return false;
        }
        return super.touchDown(event, x, y, pointer, button);
    }
}
