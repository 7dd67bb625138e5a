/*
 * Stand-in for the registration service's client library, which can't be had here: a user's auth
 * key with its private part, and the page where the user manages it.
 */
package org.garratix.api.wrapper.model;

public class AuthKey {

	private final String authkey;
	private final String privatekey;
	private String manageUrl;

	public AuthKey(String authkey, String privatekey) {
		this.authkey = authkey;
		this.privatekey = privatekey;
	}

	public String getAuthkey() {
		return authkey;
	}

	public String getPrivatekey() {
		return privatekey;
	}

	public String getManageUrl() {
		return manageUrl;
	}

	public void setManageUrl(String manageUrl) {
		this.manageUrl = manageUrl;
	}

	@Override
	public String toString() {
		return "AuthKey[" + authkey + "]";
	}
}
