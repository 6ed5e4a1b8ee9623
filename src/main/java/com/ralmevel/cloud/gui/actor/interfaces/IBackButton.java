package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * Интерфейс для актеров, которые обрабатывают нажатие кнопки "Назад"
 */
public interface IBackButton {
    /**
     * Обработка кнопки "Назад"
     * @return true - обработано; false - не обработано
     */
    boolean onBackButton();
}
