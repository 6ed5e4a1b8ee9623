/*
 * Holds one device's parental-control settings, and isHideAdultContent combines the on/off state
 * with the hide flag.
 */
package com.galleza.ralmevel.api.entity2;

import java.util.ArrayList;

public class ParentControlStatus2 {

    public long device_id;
    // type of parent control
    public String level;
    /**
     * These start as empty lists, so code using a fresh object can iterate without a null check.
     */
    public ArrayList<Long> channels = new ArrayList<>();
    public ArrayList<Long> lists = new ArrayList<>();
    public boolean state;
    public boolean hide_adult_content;

    /**
     * True only when both flags are true; for example, state false with hide_adult_content true
     * yields false.
     */
    public boolean isHideAdultContent() {
        return state && hide_adult_content;
    }
}
