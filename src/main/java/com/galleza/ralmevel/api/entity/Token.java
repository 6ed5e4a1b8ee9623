package com.galleza.ralmevel.api.entity;

/**
 * 
 * Authorization entity
 *
 */
public class Token {
	
	public String token;
	/**
	 * A bare long whose unit and epoch this class does not fix.
	 */
	public long expires;
	public int result; // Represents result code
	public boolean is_bound;

}
