/*
 * Adds a long version number to the Result response code.
 */
package com.galleza.ralmevel.api.entity;

public class Version extends Result {
    public long version;
}
