/*
 * Declares the start and stop calls for an actor's highlight animation.
 */
package com.ralmevel.cloud.gui.actor.interfaces;

public interface IAnimateable {
    void startHighlightAnimate();
    void stopHighlightAnimate();
}
