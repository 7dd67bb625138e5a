/*
 * Stand-in for the registration service's client library, which can't be had here: an entity the
 * service names by a code. Two entities are equal when their codes are.
 */
package org.garratix.api.wrapper.model;

public class CodeableEntity {

	private String code;
	private String name;

	public CodeableEntity() {
	}

	public CodeableEntity(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CodeableEntity)) {
			return false;
		}
		String otherCode = ((CodeableEntity) obj).code;
		return code == null ? otherCode == null : code.equals(otherCode);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
