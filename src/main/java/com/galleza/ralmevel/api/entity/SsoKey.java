/*
 * Holds the session key from authentication and the response shapes that carry it: nested under
 * subscriber in a Result, or as a newer result with sso and subscriber details.
 */
package com.galleza.ralmevel.api.entity;

/**
 * 
 * Auth entity (containing SSO - session key)
 *
 */
public class SsoKey {
	
	public static class Parser extends Result {
		public SsoKey subscriber;
	}
	
	public static class NewAuthResult {
		public String id;
		public long result;
		public String sso;
		public Subscriber subscriber;
	}
	
	public static class Subscriber {
		public String first_name;
		public String id;
		public String last_name;
		public String operator;
		public CloudOperator.OperatorsList operators;
		public String username;
	}
	
	public String operator_extid;
	public String sso;
	
}
