package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * Объект, размещающий содержимое по тайлам
 */
public interface ITileHolder {
    /**
     * Возвращает scale фактор для тайлов
     */
    float getPpu();
    /**
     * Получить интервал между тайлами
     */
    float getTileInterval();
}
