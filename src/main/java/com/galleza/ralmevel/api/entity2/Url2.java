/*
 * Wraps a single string in a data field.
 */
package com.galleza.ralmevel.api.entity2;

public class Url2 {
    public String data;
}
