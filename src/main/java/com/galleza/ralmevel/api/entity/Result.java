/*
 * Carries an integer result code, which Version, SsoKey.Parser and Transaction.Transactions
 * extend.
 */
package com.galleza.ralmevel.api.entity;

public class Result {
	
	public int result;

}
