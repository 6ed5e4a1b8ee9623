/*
 * Plain data holder pairing a pin and an integer result with a parental-control status.
 */
package com.galleza.ralmevel.api.entity2;

public class ParentControlAnswer2 {

    public String pin;
    public int result;
    public ParentControlStatus2 status;
}
