/*
 * Scene2d helpers: one wraps an action in an ExceptionSafeAction before adding it to an actor, and
 * the other removes every listener from an actor.
 */
package com.ralmevel.cloud.gui.actor.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.utils.Array;
import com.ralmevel.cloud.gui.actor.action.ExceptionSafeAction;

public class ActorUtils {
    public static ExceptionSafeAction addExceptionSafeAction(Actor actor, Action action) {
        ExceptionSafeAction result = null;
        // A null action adds nothing and returns null.
        if (action != null) {
            result = new ExceptionSafeAction(action);
            actor.addAction(result);
        }
        return result;
    }

    public static void removeAllListeners(Actor actor) {
        Array<EventListener> listeners = actor.getListeners();
        // iterate backwards so removal does not skip elements
        for (int i = listeners.size - 1; i >= 0; i--) {
            actor.removeListener(listeners.get(i));
        }
    }
}
