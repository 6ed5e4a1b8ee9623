package com.ralmevel.cloud.gui.actor.interfaces;

import com.ralmevel.cloud.gui.utils.FloatBox;

/**
 * Интерфейс объектов, имеющих ограничивающую область перемещения
 */
public interface IMoveBox {
    /**
     * Возвращает границы, в которых ограничен перемещаемый объект.
     */
    FloatBox getBoundedBox();
}
