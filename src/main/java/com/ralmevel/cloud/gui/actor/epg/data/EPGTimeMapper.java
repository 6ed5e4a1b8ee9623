/*
 * Maps times to horizontal pixel positions and back, using x = (time − startTime) / 600 × ppu +
 * xOffset. For example, with ppu 10 and offset 0, a time 1200 after the start maps to x 20, and
 * xToTime(20) maps back to it. startTime is fixed, while ppu, the offset and the current time are
 * set later. xToTime divides by ppu, so ppu has to be set to a non-zero value first.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

public class EPGTimeMapper
{
    public static final float defaultMultipler = 1f / (float) 600;

    private final long startTime;

    private float ppu;
    private float xOffset;
    private long currentTime;

    public EPGTimeMapper(long startTime)
    {
        this.startTime = startTime;
        this.currentTime = startTime;
    }

    public float epgCoef()
    {
        return defaultMultipler;
    }

    public void setCurrentTime(long currentTime)
    {
        this.currentTime = currentTime;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }
    
    public long getStartTime()
    {
        return startTime;
    }

    public void setPpu(float ppu)
    {
        this.ppu = ppu;
    }

    public float getPpu()
    {
        return ppu;
    }

    public float timeToX(long time)
    {
        return (time - startTime) * epgCoef() * (ppu) + xOffset;
    }

    public long xToTime(float x)
    {
        // The cast to long truncates any fractional time.
        return (long) ((x - xOffset) / (ppu * epgCoef()) + startTime);
    }
    
    public void setXOffset(float XOffset)
    {
        this.xOffset = XOffset;
    }
}
