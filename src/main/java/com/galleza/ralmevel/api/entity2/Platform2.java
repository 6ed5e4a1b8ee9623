/*
 * Plain data holder for a platform, its app and logo URLs, its type and its owning operator.
 */
package com.galleza.ralmevel.api.entity2;

public class Platform2 {

    public String app_url;
    public long id;
    public String name;
    public Operator2 operator;
    public String type;
    public String webapp_logo_url;
}
