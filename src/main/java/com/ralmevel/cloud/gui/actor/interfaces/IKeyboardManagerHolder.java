package com.ralmevel.cloud.gui.actor.interfaces;

import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;

/**
 * Интерфейс для объектов, имеющих собственный {@link IKeyboardManager}
 */
public interface IKeyboardManagerHolder {
    /**
     * Возвращает {@code IKeyboardManager}
     */
    IKeyboardManager getKeyboardManager();
    /**
     * Возвращает {@code IKeyboardManager}
     */
    IKeyboardManager obtainKeyboardManager();

    /**
     * Задать {@code IKeyboardManager}
     * @param keyboardManager
     */
    void setKeyboardManager(IKeyboardManager keyboardManager);
}
