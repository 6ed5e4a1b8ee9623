package com.galleza.ralmevel.api.entity;

/**
 * Rights attributes; no member is read.
 */
public class Attributes {
}
