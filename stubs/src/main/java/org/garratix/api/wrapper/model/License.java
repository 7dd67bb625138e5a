/*
 * Stand-in for the registration service's client library, which can't be had here: a licence a
 * work may be registered under.
 */
package org.garratix.api.wrapper.model;

public class License extends CodeableEntity {

	public License(String code, String name) {
		super(code, name);
	}
}
