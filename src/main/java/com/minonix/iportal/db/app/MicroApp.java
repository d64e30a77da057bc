/*
 * Immutable pair of a micro app's id and its transaction count URL; no database table backs it.
 */
package com.minonix.iportal.db.app;

/**
 * 微应用
 */
public class MicroApp {

	private long id;
	private String transactionCountUrl;

	public MicroApp(long id, String transactionCountUrl) {
		this.id = id;
		this.transactionCountUrl = transactionCountUrl;
	}

	public long getId() {
		return id;
	}

	public String getTransactionCountUrl() {
		return transactionCountUrl;
	}
}
