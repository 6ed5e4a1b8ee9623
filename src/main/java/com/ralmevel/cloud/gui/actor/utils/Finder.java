/*
 * Hit-tests a group's Base children at a point given in the group's coordinates. Children are
 * scanned from last to first, skipping invisible ones and non-Base actors. Each child gets the
 * point converted to its local coordinates, and the first non-null bhit result is returned.
 */
package com.ralmevel.cloud.gui.actor.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.gui.actor.base.Base;

public class Finder {

    /**
     * A scratch vector shared by every call, so no vector is allocated per lookup.
     */
    static Vector2 __findActorTmp = new Vector2();

    public static Base findActor(Group parent, float x, float y) {

        Vector2 point = __findActorTmp;
        SnapshotArray<Actor> children = parent.getChildren();
        Actor[] childrenArray = children.items;
        // Starts at the last child, so later-added children take precedence when children overlap.
        for (int i = children.size - 1; i >= 0; i--) {
            Actor child = childrenArray[i];
            if (child instanceof Base && child.isVisible()) {
                child.parentToLocalCoordinates(point.set(x, y));
                Base hit = ((Base) child).bhit(point.x, point.y);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
