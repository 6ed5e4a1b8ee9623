/*
 * Plain data holder for an operator's ids, name, description and an npvr flag.
 */
package com.galleza.ralmevel.api.entity2;

public class Operator2 {
    public String description;
    public String ext_id;
    public long id;
    public String name;
    public boolean npvr;
}
