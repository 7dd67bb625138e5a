/*
 * Tests ConfigureFolderRegistrationBox against a signed-in service whose lists are loaded once for
 * the whole class. Each test opens the dialog on the event dispatch thread for a
 * FolderRegistration. The first checks what the dialog selects by itself for a folder's profile,
 * licence and language. The second drives the dialog's named controls and checks what Save
 * persists through ArtDBService. The third checks that Save is disabled when a list has not
 * loaded.
 */
package org.garratix.art.ui.folders;

import static org.garratix.art.TestSupport.find;
import static org.garratix.art.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.TestSupport;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.ui.Main;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the configure dialog selects by itself, and what Save stores.
 */
public class ConfigureFolderRegistrationBoxTest {

	private static ARTService service;

	@BeforeClass
	public static void setUp() throws Exception {
		// The order matters: the home and application come first, and the database is initialised
		// before sign-in.
		TestSupport.newHome();
		Main.getApplication();
		ArtDBService.getInstance().init();
		TestSupport.signIn();
		service = ARTService.getInstance();
		// refreshCombos runs after signIn; the tests below read service.getProfiles() and
		// getLicenses() by index, so those lists must be loaded here.
		service.refreshCombos();
	}

	/**
	 * The dialog is built inside onEdt, so it is created on the event dispatch thread as Swing
	 * expects, and the finished box is handed back.
	 */
	private static ConfigureFolderRegistrationBox open(FolderRegistration folder) throws Exception {
		return onEdt(() -> new ConfigureFolderRegistrationBox(Main.getApplication().getMainFrame(), folder));
	}

	@Test
	public void offeredProfileIsKeptAndAWithdrawnOneReplaced() throws Exception {
		FolderRegistration kept = new FolderRegistration("/kept");
		kept.setProfile(service.getProfiles().get(2));
		ConfigureFolderRegistrationBox box = open(kept);
		// A profile the service offers, here the one at index 2, stays selected as it was set.
		assertEquals(service.getProfiles().get(2), box.getSelectedProfile());
		assertEquals("", box.getSelectedLicense().getCode());
		assertEquals("", box.getSelectedLanguage().getCode());

		FolderRegistration withdrawn = new FolderRegistration("/withdrawn");
		// p-999 is not among the service's profiles.
		withdrawn.setProfile(new Profile("p-999", "Withdrawn"));
		open(withdrawn);
		// The assertion reads the folder, not the box, so opening the dialog writes its
		// replacement, the first offered profile, back into the folder itself.
		assertEquals(service.getProfiles().get(0), withdrawn.getProfile());
	}

	@Test
	public void saveStoresTheChosenSettings() throws Exception {
		final FolderRegistration folder = new FolderRegistration("/saved");
		final ConfigureFolderRegistrationBox box = open(folder);
		onEdt(() -> {
			// The licence combo stays disabled until specificProfileCheckBox is ticked, as the
			// next two steps show.
			assertFalse(find(box, "licenseCombo", JComboBox.class).isEnabled());
			find(box, "specificProfileCheckBox", JCheckBox.class).setSelected(true);
			assertTrue(find(box, "licenseCombo", JComboBox.class).isEnabled());
			find(box, "profileCombo", JComboBox.class).setSelectedIndex(1);
			// The licence combo holds one entry ahead of the service's licences, so combo index 3
			// is getLicenses().get(2), checked below; the profile combo has no such offset (1 maps
			// to 1).
			find(box, "licenseCombo", JComboBox.class).setSelectedIndex(3);
			find(box, "tagsTextField", JTextField.class).setText("tag");
			box.saveConfigure();
			return null;
		});
		// Reading back from ArtDBService, not from folder, checks what saveConfigure persisted.
		FolderRegistration stored = ArtDBService.getInstance().getFolderRegistrations().get(0);
		assertEquals(service.getProfiles().get(1), stored.getProfile());
		assertEquals(service.getLicenses().get(2), stored.getLicense());
		assertEquals("tag", stored.getTags());
		assertTrue(stored.isSpecificProfile());
	}

	@Test
	public void saveIsOffWhenAListFailsToLoad() throws Exception {
		List<LicenseModel> licenses = service.getLicenses();
		// A null licence list stands for a list that failed to load; the service is shared by
		// every test here, so the finally block puts the list back.
		service.setLicenses(null);
		try {
			final ConfigureFolderRegistrationBox box = open(new FolderRegistration("/unloaded"));
			assertFalse(onEdt(() -> find(box, "saveButton", JButton.class).isEnabled()));
		} finally {
			service.setLicenses(licenses);
		}
	}
}
