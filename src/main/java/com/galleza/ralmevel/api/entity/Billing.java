package com.galleza.ralmevel.api.entity;

/**
 * Reply to a purchase start: the transaction id to acknowledge or cancel.
 */
public class Billing extends Result {
    public long tx_id;
}
