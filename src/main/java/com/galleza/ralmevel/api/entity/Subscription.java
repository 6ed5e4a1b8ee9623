package com.galleza.ralmevel.api.entity;

public class Subscription {
    
    /**
     * Known values of state; compare with equals, since state is a plain string.
     */
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_UNPAID = "unpaid";

    public long id; // internal subscription id
    public String create_time; // creation time as string
    public String period_end_time;
    public String period_start_time;
    public Plan plan;
    public String state; // "active" or "unpaid"
    public String update_time;
	
}
