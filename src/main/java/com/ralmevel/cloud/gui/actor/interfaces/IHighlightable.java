package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * isHighlightable says whether the object can be highlighted at all. This is separate from its
 * current highlight state.
 */
public interface IHighlightable {
    /**
     * Получить состояние выделения
     *
     * @return true, если объект выделен, иначе false
     */
    public boolean getHighlight();

    /**
     * Получить значения, показывающего, что объект может выделяться
     *
     * @return true, если выделяется, иначе false
     */
    public boolean isHighlightable();

    /**
     * Выделить объект
     *
     * @param highlighted
     */
    public void setHighlight(boolean highlighted);

    boolean isHighlight();
}
