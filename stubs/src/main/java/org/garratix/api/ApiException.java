/*
 * Stand-in for the registration service's client library, which can't be had here: an error that
 * the (in-process) service answers with, carrying its error code and message.
 */
package org.garratix.api;

public class ApiException extends Exception {

	private final String errorCode;

	public ApiException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
