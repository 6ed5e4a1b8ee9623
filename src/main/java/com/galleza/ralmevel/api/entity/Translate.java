/*
 * Title and description pair; EMPTY is one shared default instance.
 */
package com.galleza.ralmevel.api.entity;

public class Translate {
	
	public static final Translate EMPTY = new Translate();
	
	public String title = "";
	public String description = "";
	
}
