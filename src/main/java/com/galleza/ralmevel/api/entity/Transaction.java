/*
 * Models one account transaction with its amount and linked purchase; Transactions adds a list of
 * them to a Result response.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

/**
 * Transaction list
 */
public class Transaction {
	
	public static class TransactionList extends ArrayList<Transaction> { }
	
	public static class Transactions extends Result {
		public TransactionList transactions;
	}
	
	public long id;
	public long timestamp;
	public String description;
	public long amount;
	public long purchase_id;

}
