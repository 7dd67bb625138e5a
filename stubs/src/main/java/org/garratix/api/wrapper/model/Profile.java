/*
 * Stand-in for the registration service's client library, which can't be had here: a licence
 * profile of the user, under which works are registered.
 */
package org.garratix.api.wrapper.model;

public class Profile extends CodeableEntity {

	public Profile(String code, String name) {
		super(code, name);
	}

	@Override
	public String toString() {
		return getName();
	}
}
