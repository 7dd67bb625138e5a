/*
 * Event carrying a list of license models; the constructor stores the given list reference as is.
 */
package org.garratix.art.events;

import java.util.List;

import org.garratix.art.model.LicenseModel;

public class LicensesEvent {
	
	private List<LicenseModel> licenses;
	
	
	public LicensesEvent(List<LicenseModel> licenses) {
		this.licenses = licenses;
	}

	public List<LicenseModel> getLicenses() {
		return licenses;
	}

	
}
