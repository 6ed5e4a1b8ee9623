package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * T is the implementing type, so listeners get the concrete source. onFocusChanged covers both
 * cases: gotFocus tells enter from loss, alongside the keyboardKey.
 */
public interface IFocusable<T extends IFocusable> {
    /**
     * Событие "получения фокуса"
     * @param keyboardKey
     */
    public void focusEnter(int keyboardKey);
    /**
     * Событие "потери фокуса"
     * @param keyboardKey
     */
    public void focusLost(int keyboardKey);


    /**
     * Возвращает слушатель изменения фокуса
     */
    FocusChangedListener<T> getFocusChangedListener();
    /**
     * Устанавливает слушатель изменения фокуса
     */
    void setFocusChangedListener(FocusChangedListener<T> listener);

    /**
     * Слушатель изменения фокуса
     */
    public static interface FocusChangedListener<T> {
        /**
         * Событие изменения фокуса
         * @param source
         */
        void onFocusChanged(T source, boolean gotFocus, int keyboardKey);
    }
}
