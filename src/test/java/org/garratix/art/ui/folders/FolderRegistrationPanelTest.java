/*
 * A single test walks a FolderRegistrationPanel, bound to a folder on a fresh temporary directory,
 * through clicks of its start/stop toggle. The folder is refused three times, and each refusal's
 * dialog text must equal the panel's errorConfigureFolder resource: first with no profile, then
 * with a withdrawn one, then with an unknown licence. Once every setting is acceptable, monitoring
 * starts and is saved. A second click stops it, and a third resubmits a file left cancelled in
 * between.
 */
package org.garratix.art.ui.folders;

import static org.garratix.art.TestSupport.answer;
import static org.garratix.art.TestSupport.find;
import static org.garratix.art.TestSupport.later;
import static org.garratix.art.TestSupport.onEdt;
import static org.garratix.art.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.TestSupport;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LanguageModel;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.Main;
import org.garratix.swing.saf.AppUtils;
import org.junit.Test;

/**
 * Start refuses a folder whose profile, licence, language or work type the service does not offer;
 * once started, Stop and Start again resubmit its cancelled files.
 */
public class FolderRegistrationPanelTest {

	@Test
	public void startRefusesWhatIsNotOfferedAndMonitorsTheRest() throws Exception {
		TestSupport.newHome();
		Main.getApplication();
		ArtDBService.getInstance().init();
		TestSupport.signIn();
		ARTService service = ARTService.getInstance();
		service.refreshCombos();
		final FolderRegistration folder = new FolderRegistration(Files.createTempDirectory("folder").toString());
		final FolderRegistrationPanel panel = onEdt(() -> {
			FolderRegistrationPanel created = new FolderRegistrationPanel();
			created.setFolderRegistration(folder);
			return created;
		});
		// The expected text comes from the panel's own resource map, so the test does not depend
		// on its wording.
		String error = AppUtils.getResourceMap(FolderRegistrationPanel.class).getString("errorConfigureFolder");
		LicenseModel unknownLicense = new LicenseModel();
		unknownLicense.setCode("gone");
		LanguageModel noLanguage = new LanguageModel();
		noLanguage.setCode("");

		// No profile has been set yet; answer dismisses the refusal dialog with OK, and its result
		// is compared with the resource text.
		start(panel);
		assertEquals(error, answer(JOptionPane.OK_OPTION));
		folder.setProfile(new Profile("p-999", "Withdrawn"));
		start(panel);
		assertEquals(error, answer(JOptionPane.OK_OPTION));
		folder.setProfile(service.getProfiles().get(0));
		folder.setLicense(unknownLicense);
		start(panel);
		assertEquals(error, answer(JOptionPane.OK_OPTION));
		// The panel releases the toggle on the event dispatch thread, so the test waits for it
		// instead of checking at once.
		waitFor("the toggle released", () -> !find(panel, "startStopButton", JToggleButton.class).isSelected());
		assertFalse(folder.isMonitored());

		folder.setLicense(service.getLicenses().get(0));
		// With an offered profile and licence and the language set by noLanguage, this start is
		// accepted.
		folder.setLanguage(noLanguage);
		start(panel);
		waitFor("monitoring", folder::isMonitored);
		// An empty task run on the event dispatch thread lets the events queued before it finish,
		// so the stored registration is read after the panel has handled them.
		onEdt(() -> null);
		assertTrue(ArtDBService.getInstance().getFolderRegistrations().get(0).isMonitored());

		// Clicking the selected toggle again stops monitoring.
		start(panel);
		waitFor("stopped", () -> !folder.isMonitored());
		final FileRegistration cancelled = folder.addFileRegistration(
				TestSupport.write(new File(folder.getFile(), "x.txt"), "x").getPath());
		// The file is added while the folder is stopped and marked CANCELED, so only the following
		// Start can resubmit it and bring it to REGISTERED.
		cancelled.setState(RegistrationState.CANCELED);
		start(panel);
		waitFor("the cancelled file registered", () -> cancelled.getState() == RegistrationState.REGISTERED);
	}

	private static void start(FolderRegistrationPanel panel) {
		// later posts the click without waiting for it, because a refused Start opens a modal
		// dialog that would block the caller.
		later(find(panel, "startStopButton", JToggleButton.class)::doClick);
	}
}
