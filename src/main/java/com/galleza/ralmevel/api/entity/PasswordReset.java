package com.galleza.ralmevel.api.entity;

/**
 * Reply to a password reset request: the id that the code check and the password change name.
 */
public class PasswordReset extends Result {

	public String reset_id;

}
