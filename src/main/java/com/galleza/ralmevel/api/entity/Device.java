/*
 * Recording device entity, with a list type that can pick out the device whose type is the virtual
 * marker, and a result wrapper carrying that list.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

/**
 * A recording (rDVR) device.
 */
public class Device {

    public static final String TYPE_VIRTUAL = "virtual";

    public long id;
    public String title;
    public String type;

    /**
     * An unset or non-positive id counts as invalid, so a default-constructed Device fails.
     */
    public boolean isValidDevice() {
        return id > 0;
    }

    public static class DeviceList extends ArrayList<Device> {

        /**
         * The network (virtual) recorder, or null.
         */
        public Device getVirtualDVR() {
            // The first match wins; an empty list gives null.
            for (Device d : this) {
                if (TYPE_VIRTUAL.equals(d.type)) {
                    return d;
                }
            }
            return null;
        }
    }

    public static class DevicesResult extends Result {
        public DeviceList devices;
    }
}
