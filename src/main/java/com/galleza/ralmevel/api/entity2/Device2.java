/*
 * Plain data holder describing a device: its platform, parental-control flags, screen size and
 * timestamps kept as strings. DeviceData wraps one device under a data field.
 */
package com.galleza.ralmevel.api.entity2;

public class Device2 {
    public String app_version;
    public boolean blocked;
    public String createTime;
    public String ext_id;
    public long id;
    public String name;
    public String os;
    public String os_version;
    public boolean pc;
    public boolean pc_hide_adult_content;
    public String pc_level;
    public Platform2 platform;
    public float screen_height;
    public float screen_width;
    public String updateTime;

    public static class DeviceData {
        public Device2 data;
    }
}
