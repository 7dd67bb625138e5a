/*
 * Checks a restart: settings and two folder registrations are written before launch, as an earlier
 * run would leave them. The program then reuses the saved key, lists both folders with their
 * stored settings and resumes monitoring the one marked monitored.
 */
package org.garratix.art.ui;

import static org.garratix.art.TestSupport.find;
import static org.garratix.art.TestSupport.waitFor;
import static org.garratix.art.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;
import org.garratix.art.TestSupport;
import org.garratix.art.User;
import org.garratix.art.dao.FolderRegistrationDAO;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.folders.FolderListModel;
import org.garratix.art.ui.folders.FolderListPanel;
import org.junit.Test;

/**
 * A restart over the storage and settings that an earlier run left.
 */
public class RestartJobTest {

	/**
	 * auth.save=true makes the program read the stored key, so the launch signs in with kept-key
	 * instead of a new one.
	 */
	@Test
	public void storedFoldersComeBackAndTheSavedAuthIsReused() throws Exception {
		File home = TestSupport.newHome();
		write(new File(home, ".garratix-art/settings.properties"),
				"auth.save=true\nuser.auth=kept-key\nuser.auth.private=kept-private\n");
		File watched = new File(home, "watched");
		final File song = write(new File(watched, "deep/song.mid"), "tune");
		LicenseModel license = new LicenseModel();
		license.setCode("cc-by");
		FolderRegistration monitored = new FolderRegistration(watched.getPath());
		monitored.setProfile(new Profile("p-102", "Creative Commons"));
		monitored.setLicense(license);
		monitored.setSpecificProfile(true);
		monitored.setRecursive(true);
		monitored.setMonitored(true);
		// This folder is saved with profile p-999 and no other settings. The test expects it back
		// unmonitored and with no profile.
		FolderRegistration withdrawn = new FolderRegistration(new File(home, "old").getPath());
		withdrawn.setProfile(new Profile("p-999", "Withdrawn"));
		FolderRegistrationDAO dao = new FolderRegistrationDAO();
		dao.save(monitored);
		dao.save(withdrawn);

		// launch accepts the licence itself, because this home's settings hold no acceptance.
		final Main main = TestSupport.launch();
		assertEquals("kept-key", User.getInstance().getAuth());
		final FolderListModel folders = find(main.getMainFrame().getContentPane(), "folderListPanel",
				FolderListPanel.class).getFolderListModel();
		waitFor("the stored folders", () -> folders.getSize() == 2);

		// The watched folder is saved first but is expected at list index 1, and the other folder
		// at index 0.
		final FolderRegistration loaded = folders.getFolderRegistration(1);
		assertEquals(watched.getPath(), loaded.getFile());
		assertTrue(loaded.isMonitored() && loaded.isRecursive() && loaded.isSpecificProfile());
		assertEquals("cc-by", loaded.getLicense().getCode());
		// The file sits two levels down, so it registers only if the stored recursive and
		// monitored flags are both applied at start.
		waitFor("the file in the subfolder registered", () -> {
			FileRegistration file = loaded.getFileRegistration(song.getPath());
			return file != null && file.getState() == RegistrationState.REGISTERED;
		});
		assertFalse(folders.getFolderRegistration(0).isMonitored());
		assertNull(folders.getFolderRegistration(0).getProfile());
		assertTrue(ARTService.getInstance().hasProfiles());
	}
}
