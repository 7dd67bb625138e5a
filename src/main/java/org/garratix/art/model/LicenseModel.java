/*
 * License entry with a code and display name, built from the API's license type; toString shows
 * the name, or an empty string when the name is blank.
 */
package org.garratix.art.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.garratix.api.wrapper.ListPage;
import org.garratix.api.wrapper.model.CodeableEntity;
import org.garratix.api.wrapper.model.License;

public class LicenseModel extends CodeableEntity {
	
	public LicenseModel() {
		super();
	}
	
	public LicenseModel(License license) {
		setCode(license.getCode());
		setName(license.getName());
	}

	/**
	 * Converts each license the page yields when iterated, keeping that order, into a new model.
	 */
	public static List<LicenseModel> licenseAPIToLicense(ListPage<License> licenses) {
		List<LicenseModel> result = new ArrayList<>();
		
		for (License license : licenses) {
			result.add(new LicenseModel(license));
		}
		return result;
	}
	
	
	@Override
	public String toString() {
		return StringUtils.isBlank(getName()) ? "" : getName();
	}
}
