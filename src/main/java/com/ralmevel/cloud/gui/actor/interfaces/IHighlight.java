package com.ralmevel.cloud.gui.actor.interfaces;

/**
 * A holder of highlightable items that reports changes through one listener, set and read here.
 */
public interface IHighlight<T extends IHighlightable> {
    /**
     * Sets the highlight change listener.
     */
    void setHighlightChangeListener(IHighlightChangeListener<T> listener);
    /**
     * Returns the highlight change listener.
     * @return
     */
    IHighlightChangeListener<T> getHighlightListener();

    /**
     * The previous item comes first and the newly highlighted one second.
     */
    public static interface IHighlightChangeListener<T extends IHighlightable> {
        /**
         * Called when the highlighted item changes.
         * @param oldHl
         * @param hl
         */
        void onChanged(T oldHl, T hl);
    }
}
