/*
 * Stand-in for the registration service's client library, which can't be had here: whether an auth
 * key is authorised, and for which user.
 */
package org.garratix.api.wrapper.model;

public class AuthKeyState {

	private final boolean authorized;
	private final String code;

	public AuthKeyState(boolean authorized, String code) {
		this.authorized = authorized;
		this.code = code;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	/** The user's code. */
	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "AuthKeyState[authorized:" + authorized + ",user:" + code + "]";
	}
}
