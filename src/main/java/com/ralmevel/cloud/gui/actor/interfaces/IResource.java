package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * Интерфейс для объекта, управляющего своими ресурсами
 */
public interface IResource {
    /**
     * Загрузка ресурсов
     */
    void loadResource();
    /**
     * Освобождение ресурсов
     */
    void clearResource();
}
