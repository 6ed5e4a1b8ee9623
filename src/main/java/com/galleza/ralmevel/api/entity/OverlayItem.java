/*
 * Describes an overlay's placement (x, y, width, height), its timing (pts, duration), its URL and
 * its vlive_id; WebSocketMessage pairs one with a message name, and toString prints every field.
 */
package com.galleza.ralmevel.api.entity;

public class OverlayItem {

    public long vlive_id;
    public long pts;
    public long duration;
    public int x;
    public int y;
    public int width;
    public int height;
    public String url;

    public static class WebSocketMessage {
        public String name;
        public OverlayItem payload;
    }

    @Override
    public String toString(){
        return(getClass().getSimpleName()+"(vlive_id="+vlive_id+", pts="+pts+", duration="+duration+", x="+x+", y="+y+", width="+width+", height="+height+", url="+url+")");
    }

}
