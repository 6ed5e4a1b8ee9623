/*
 * Holds a content provider's id, external id and title.
 */
package com.galleza.ralmevel.api.entity;

public class Provider {
    public static final String MEGOGO_EXTID = "megogo";

    public long id;
    public String extid;
    public String title;
}
