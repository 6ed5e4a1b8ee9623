/*
 * Holds a result code and a list of parental control levels, each identified by extid and title.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

import org.apache.commons.lang3.ObjectUtils;

public class ParentControlLevels {
    public static class Level {
        public String extid;
        public String title = "";

        @Override
        public boolean equals(Object level) {
            if (level instanceof Level) {
                if (ObjectUtils.equals(extid, ((Level) level).extid))
                    return true;

                if (title.equals(((Level) level).title)
                        && (extid == null || ((Level) level).extid == null))
                    return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "extid: " + extid + " | title: " + title;
        }
    }

    public int result;
    public ArrayList<Level> levels = new ArrayList<Level>();
}
