/*
 * Unchecked storage-failure exception, made from a message or a wrapped cause.
 */
package org.garratix.dao;

/**
 * Storage failure.
 */
public class DAOException extends RuntimeException {

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}
}
