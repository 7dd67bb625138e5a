/*
 * Stand-in for the registration service's client library, which can't be had here: a work, named
 * by its code once registered, with the languages and work types the service knows.
 */
package org.garratix.api.wrapper.model;

import java.util.ArrayList;
import java.util.List;

public class Work extends CodeableEntity {

	public static class Language extends CodeableEntity {
		public Language(String code, String name) {
			super(code, name);
		}
	}

	public static class Type extends CodeableEntity {
		public Type(String code, String name) {
			super(code, name);
		}
	}

	/** A group of work types, named by its group name. */
	public static class TypeGroup extends CodeableEntity {
		private final List<Type> workTypes = new ArrayList<Type>();

		public TypeGroup(String name) {
			super(name, name);
		}

		public List<Type> getWorkTypes() {
			return workTypes;
		}
	}
}
