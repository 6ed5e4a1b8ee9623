/*
 * Holds a single integer duration parameter for a right.
 */
package com.galleza.ralmevel.api.entity;

public class RightParams {
	
	public int duration;

}
