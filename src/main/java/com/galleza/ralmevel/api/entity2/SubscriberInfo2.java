/*
 * Plain data holder for a subscriber's ids; blocked starts false until it is set.
 */
package com.galleza.ralmevel.api.entity2;

public class SubscriberInfo2 {
    public String ext_id;
    public long id;
    public boolean blocked = false;
}
