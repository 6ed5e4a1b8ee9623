package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of one channel; id is the EPG channel id.
 */
public class EPG {

    public long id;
    public List<Schedule> schedule;

    public static class EPGList extends ArrayList<EPG> {

        public EPG getEPGByEPGChannelId(long id) {
            for (EPG e : this) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }
    }

    public static class EPGs extends Result {
        public EPGList channels;
    }
}
