/*
 * Signing in turns license lookups from null into a list of eight, first "arr" and last "cc0",
 * which the cached call then repeats.
 */
package org.garratix.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.garratix.art.model.LicenseModel;
import org.junit.Test;

/**
 * The licences come from every page, and only once the user is signed in.
 */
public class ARTServiceTest {

	@Test
	public void licencesOfEveryPageOnceSignedIn() throws Exception {
		TestSupport.newHome();
		ARTService service = ARTService.getInstance();
		// A forced refresh before sign-in returns null, not an empty list.
		assertNull(service.getLicenses(true));

		TestSupport.signIn();
		List<LicenseModel> licenses = service.getLicenses(true);
		assertEquals(8, licenses.size());
		assertEquals("arr", licenses.get(0).getCode());
		assertEquals("cc0", licenses.get(7).getCode());
		assertEquals(licenses, service.getLicenses());
	}
}
