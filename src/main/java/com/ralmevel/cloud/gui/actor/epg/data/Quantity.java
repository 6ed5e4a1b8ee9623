/*
 * Holds one snapped start and duration, which EpgCardObject caches per grid size.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

public class Quantity
{
    public int start;
    public int duration;
}
