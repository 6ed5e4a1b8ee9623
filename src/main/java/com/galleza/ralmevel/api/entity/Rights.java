/*
 * Describes one asset right of a subscriber, with its active flag, expiry and attributes.
 */
package com.galleza.ralmevel.api.entity;

public class Rights {
	
	public long id;
	public long asset_id;
	public long subscriber_id;
	public boolean is_active;
	public long expiration_time;
	
	public Attributes attrs;
	
}
