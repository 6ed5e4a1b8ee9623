package com.ralmevel.cloud.gui.actor.interfaces;

public interface ITriggerable<T extends ITriggerable> {

    /**
     * Cause values are bit flags: MOUSE is 1, KEYBOARD is 2, and both together are 3. CAUSE_ANY is
     * 0 and sets no bit.
     */
    int CAUSE_ANY = 0;
    int CAUSE_MOUSE = 1 << 0;
    int CAUSE_KEYBOARD = 1 << 1;



    /**
     * Устанавливает слушатель "клика"
     */
    void setOnTriggeredListener(TriggerListener<T> listener);

    /**
     * Возвращает значение "воспринимает события"
     */
    boolean getTriggerable();

    /**
     * Устанавливает значение "воспринимает события"
     */
    void setTriggerable(boolean triggerable);

    /**
     * Событие "клика"
     */
    void trigger();

    /**
     * Слушатель событий "клика"
     */
    public static interface TriggerListener<T> {
        /**
         * Событие "клика"
         * @param sender
         */
        void onTriggered(T sender);
    }
}
