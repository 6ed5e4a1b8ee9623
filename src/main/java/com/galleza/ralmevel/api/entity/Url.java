package com.galleza.ralmevel.api.entity;

/**
 * Entity holding an url
 */
public class Url {
	/**
	 * Declares its own result code instead of extending Result.
	 */
	public int result; // Represents result code
	public String url;
}
