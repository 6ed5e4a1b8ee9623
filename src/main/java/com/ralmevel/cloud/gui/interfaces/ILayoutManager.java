/*
 * Declares layout operations on a BaseGroup: open a new layout, push onto a current group, pop,
 * and clear.
 */
package com.ralmevel.cloud.gui.interfaces;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;

public interface ILayoutManager {

    void pushToNewLayout(BaseGroup group);

    void push(Group currentGroup, BaseGroup newGroup);

    void popLayout(BaseGroup group);

    void clearLayout(BaseGroup group);

}
