/*
 * Holds an origin's id, URL and resource group ids; Origins holds a list of them with a result
 * code.
 */
package com.galleza.ralmevel.api.entity;

import java.util.List;

public class Origin {
    public long id;
    public String url;
    public List<Long> resource_groups;

    public static class Origins {
        public int result;
        public List<Origin> origins;
    }
}
