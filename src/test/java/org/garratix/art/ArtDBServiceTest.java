/*
 * Saves a fully configured folder registration and a bare one, reads them back and checks each
 * field survives the round trip. It then checks that repeated reads leave no extra file
 * descriptors open, that adding a file fires exactly one property change, and that removing the
 * folder leaves one stored.
 */
package org.garratix.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LanguageModel;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.WorkTypeModel;
import org.junit.Test;

/**
 * A folder registration read back from storage.
 */
public class ArtDBServiceTest {

	@Test
	public void folderComesBackWithItsProfileAndSpecificSettings() throws Exception {
		TestSupport.newHome();
		ArtDBService storage = ArtDBService.getInstance();
		// Storage is initialised in the fresh home before signing in, and the lists used below are
		// fetched with a refresh.
		storage.init();
		TestSupport.signIn();
		ARTService service = ARTService.getInstance();
		FolderRegistration folder = new FolderRegistration("/stored/folder");
		folder.setProfile(service.getProfiles(true).get(1));
		LicenseModel license = service.getLicenses(true).get(2);
		WorkTypeModel workType = service.getWorkTypes(true).get(3);
		LanguageModel language = service.getWorkLanguages(true).get(1);
		folder.setLicense(license);
		folder.setWorkType(workType);
		folder.setLanguage(language);
		folder.setTags("a, b");
		folder.setSpecificProfile(true);
		folder.setRecursive(true);
		folder.setMonitored(true);
		storage.addFolderRegistration(folder);
		storage.addFolderRegistration(new FolderRegistration("/other"));

		List<FolderRegistration> stored = storage.getFolderRegistrations();
		assertEquals(2, stored.size());
		// Index 1 holds the first folder added, so the test relies on the order storage returns
		// rows in.
		FolderRegistration loaded = stored.get(1);
		assertEquals(folder, loaded);
		assertEquals(folder.getId(), loaded.getId());
		assertEquals(service.getProfiles().get(1), loaded.getProfile());
		assertEquals(license, loaded.getLicense());
		assertEquals(workType, loaded.getWorkType());
		assertEquals(language, loaded.getLanguage());
		assertEquals("a, b", loaded.getTags());
		assertTrue(loaded.isSpecificProfile() && loaded.isRecursive() && loaded.isMonitored());
		// /proc/self/fd lists this process's open descriptors and exists only on Linux; equal
		// counts after five reads mean each read closes what it opens.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++) {
			storage.getFolderRegistrations();
		}
		assertEquals(open, new File("/proc/self/fd").list().length);

		final List<Object> added = new ArrayList<Object>();
		loaded.addPropertyChangeListener(e -> added.add(e.getNewValue()));
		assertNotNull(loaded.addFileRegistration("/stored/folder/file.txt"));
		assertEquals(1, added.size());

		storage.removeFolderRegistration(loaded);
		assertEquals(1, storage.getFolderRegistrations().size());
	}
}
