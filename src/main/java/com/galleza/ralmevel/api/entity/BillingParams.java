package com.galleza.ralmevel.api.entity;

public class BillingParams {
    /**
     * In minor units (cents).
     */
    public long price;
    public String currency;
}
