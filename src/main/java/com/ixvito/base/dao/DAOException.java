package com.ixvito.base.dao;

/**
 * Checked exception of the DAO layer: wraps the Hibernate or JDBC failure behind a DAO call.
 */
public class DAOException extends Exception {

	public DAOException(String msg) {
		super(msg);
	}

	public DAOException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
