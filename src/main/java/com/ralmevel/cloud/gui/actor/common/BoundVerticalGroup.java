package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Vertical group kept inside its own bounds: no child is wider than the group, and children that
 * fall below its bottom edge are hidden.
 */
public class BoundVerticalGroup extends VerticalGroup {

    @Override
    public void layout() {
        super.layout();
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            if (child.getWidth() > getWidth()) {
                child.setWidth(getWidth());
            }
            child.setVisible(child.getY() >= 0);
        }
    }
}
