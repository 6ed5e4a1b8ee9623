/*
 * Finds the first cell of a scene2d Table that holds an actor of exactly the given class, or
 * returns null.
 */
package com.ralmevel.cloud.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class TableUtils {
    public static <T extends Actor> Cell<T> getCellForClass(Table table, Class<T> clazz) {
        Cell<T> result = null;
        Array<Cell> cells = table.getCells();
        for (Cell c : cells) {
            // The == comparison means an actor of a subclass of clazz does not match.
            if (c.hasActor() && c.getActor().getClass() == clazz) {
                result = c;
                break;
            }
        }
        return result;
    }
}
