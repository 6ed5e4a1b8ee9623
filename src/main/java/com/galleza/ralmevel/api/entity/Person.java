/*
 * Holds a person's id, first and second name, and credited role.
 */
package com.galleza.ralmevel.api.entity;

public class Person {
    public long id;
    public String first_name;
    public String second_name;
    public String role;
}
