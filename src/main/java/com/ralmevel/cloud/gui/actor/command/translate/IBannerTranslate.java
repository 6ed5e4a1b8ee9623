/*
 * Contract for turning a banner name into header text.
 */
package com.ralmevel.cloud.gui.actor.command.translate;

public interface IBannerTranslate {
    public String getHeaderText(String name);
}
