package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Text scroller moved by its owner (setScrollY on UP/DOWN); focus is shown by swapping styles.
 */
public class RalmevelScrollPane extends ScrollPane {

    public RalmevelScrollPane(Actor widget) {
        super(widget);
    }

    public RalmevelScrollPane(Actor widget, Skin skin) {
        super(widget, skin);
    }
}
