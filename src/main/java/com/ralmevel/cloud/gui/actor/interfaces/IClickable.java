package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * T is the implementing type, so onClick gets the concrete sender without a cast.
 */
public interface IClickable<T extends IClickable> {
    /**
     * Возвращает слушатель "клика"
     */
    IClickListener<T> getIClickListener();
    /**
     * Устанавливает слушатель "клика"
     */
    void setIClickListener(IClickListener<T> listener);
    /**
     * Событие "клика"
     */
    void click();
    /**
     * Слушатель событий "клика"
     */
    public static interface IClickListener<T> {
        /**
         * Событие "клика"
         * @param sender
         */
        public void onClick(T sender);
    }
}
