/*
 * Describes a billing plan with family, name, price and currency, a period, times kept as strings,
 * and a state string for which STATE_ACTIVE and STATE_UNPAID are defined.
 */
package com.galleza.ralmevel.api.entity;

public class Plan {
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_UNPAID = "unpaid";

    public long id;
    public String family;
    public String name;
    public long price;
    public String price_currency;
    public int period;
    public String perion_unit;
    public String create_time;
    public String update_time;
    public String rotation_start_time;
    public String rotation_end_time;
    public String state;
}
