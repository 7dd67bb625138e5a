/*
 * Drives the program, started the way its jar starts it, through its user jobs: licence, sign-in,
 * lists, folders, configuration, monitoring, file registration, retry and cancel, cache, removal,
 * about box, status bar, tray and quit. The test methods run in name order, t01 to t15, against
 * one program and one home folder. Each test builds on what earlier ones left: docs and music are
 * added in t05, docs is configured in t06, monitored in t07 and filled in t08. Helpers reach
 * widgets by component name. Clicks that may open a modal dialog go through later, and the dialog
 * is then answered from this thread.
 */
package org.garratix.art.ui;

import static org.garratix.art.TestSupport.answer;
import static org.garratix.art.TestSupport.find;
import static org.garratix.art.TestSupport.later;
import static org.garratix.art.TestSupport.onEdt;
import static org.garratix.art.TestSupport.waitFor;
import static org.garratix.art.TestSupport.window;
import static org.garratix.art.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.commons.lang.StringUtils;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.TestSupport;
import org.garratix.art.User;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.folders.ConfigureFolderRegistrationBox;
import org.garratix.art.ui.folders.FolderListModel;
import org.garratix.art.ui.folders.FolderListPanel;
import org.garratix.art.ui.folders.FolderRegistrationPanel;
import org.garratix.io.monitor.FileChangeType;
import org.garratix.swing.saf.AppUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jidesoft.swing.FolderChooser;

/**
 * The program's jobs, one after the other, on the program started as its jar starts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainJobsTest {

	/**
	 * Set once in start and shared by all tests. Its settings file and storage build up from one
	 * test to the next.
	 */
	private static File home;
	private static File docs;
	private static File music;
	private static Main main;

	/**
	 * The files exist before launch, so starting to monitor docs in t07 finds a.txt, b.txt and
	 * sub/c.txt at once. The file in sub registers only because t06 turns on the recursive
	 * setting.
	 */
	@BeforeClass
	public static void start() throws Exception {
		home = TestSupport.newHome();
		docs = new File(home, "docs");
		music = new File(home, "music");
		write(new File(docs, "a.txt"), "first");
		write(new File(docs, "b.txt"), "second");
		write(new File(docs, "sub/c.txt"), "deep");
		write(new File(music, "song.mid"), "tune");
		main = TestSupport.launch();
	}

	private static Container frame() {
		return main.getMainFrame().getContentPane();
	}

	private static FolderListModel folderList() {
		return find(frame(), "folderListPanel", FolderListPanel.class).getFolderListModel();
	}

	/**
	 * Matches the panel's folder path against the folder's path, and gives null when no panel is
	 * shown for it, as t11 expects after a removal.
	 */
	private static FolderRegistrationPanel panel(File folder) {
		for (FolderRegistrationPanel panel : panels()) {
			if (panel.getFolderRegistration().getFile().equals(folder.getPath())) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * Finds one folder panel by its name and takes every sibling in its parent as a panel, one
	 * card for each folder in the list. This cast holds only while that parent contains nothing
	 * but folder panels.
	 */
	private static List<FolderRegistrationPanel> panels() {
		List<FolderRegistrationPanel> panels = new ArrayList<FolderRegistrationPanel>();
		Container cards = find(frame(), "Form", FolderRegistrationPanel.class).getParent();
		for (java.awt.Component card : cards.getComponents()) {
			panels.add((FolderRegistrationPanel) card);
		}
		return panels;
	}

	/**
	 * Looks up by full path, so it gives null for a file that was never added or that was dropped
	 * after being deleted.
	 */
	private static FileRegistration file(File folder, String path) {
		return panel(folder).getFolderRegistration().getFileRegistration(new File(folder, path).getPath());
	}

	private static void waitState(final File folder, final String path, final RegistrationState state)
			throws InterruptedException {
		waitFor(path + " " + state, () -> file(folder, path) != null && file(folder, path).getState() == state);
	}

	/**
	 * The newFolder action opens a modal chooser, so it is queued with later. Running it with
	 * onEdt would block this thread until the chooser closed.
	 */
	private static void chooseFolder(final File folder) throws Exception {
		later(() -> AppUtils.executeAction("newFolder"));
		final FolderChooser chooser = TestSupport.inDialog(FolderChooser.class);
		onEdt(() -> {
			chooser.setSelectedFolder(folder);
			chooser.approveSelection();
			return null;
		});
	}

	@Test
	public void t01_licenceAcceptedInItsDialogIsStored() throws Exception {
		assertTrue(User.getInstance().hasApprovedLicense());
		String settings = new String(Files.readAllBytes(new File(home, ".garratix-art/settings.properties").toPath()));
		assertTrue(settings.contains("user.license.accepted=true"));
	}

	/**
	 * After launch the user has a key and a code, authorise is no longer offered, and all four
	 * lists the service loads are filled. No folder has been added yet.
	 */
	@Test
	public void t02_startUpAuthorisesAndLoadsTheLists() throws Exception {
		assertTrue(User.getInstance().hasAuth());
		assertTrue(User.getInstance().hasCode());
		assertFalse(main.isCanAuthorize());
		assertFalse(ARTService.getInstance().getProfiles().isEmpty());
		assertFalse(ARTService.getInstance().getLicenses().isEmpty());
		assertFalse(ARTService.getInstance().getWorkTypes().isEmpty());
		assertFalse(ARTService.getInstance().getWorkLanguages().isEmpty());
		assertEquals(0, folderList().getSize());
	}

	/**
	 * Setting canAuthorize on the event thread enables the authorize action. Running it replaces
	 * the key, and canAuthorize goes back to false once the new sign-in finishes.
	 */
	@Test
	public void t03_authorizeIsOfferedWhileAllowedAndSignsInAgain() throws Exception {
		assertFalse(AppUtils.getAction("authorize").isEnabled());
		String oldAuth = User.getInstance().getAuth();
		onEdt(() -> {
			main.setCanAuthorize(true);
			return null;
		});
		assertTrue(AppUtils.getAction("authorize").isEnabled());
		later(() -> AppUtils.executeAction("authorize"));
		waitFor("a new authorisation", () -> !main.isCanAuthorize() && !oldAuth.equals(User.getInstance().getAuth()));
		assertTrue(main.isAuthorized());
	}

	/**
	 * Clears all four lists, then waits on profiles only. The onEdt call with an empty body
	 * returns only after every event queued earlier has run, so the other lists are filled by the
	 * time they are checked.
	 */
	@Test
	public void t04_updateProfilesRefreshesTheFourLists() throws Exception {
		ARTService service = ARTService.getInstance();
		service.setProfiles(null);
		service.setLicenses(null);
		service.setWorkTypes(null);
		service.setLanguages(null);
		later(() -> AppUtils.executeAction("updateProfiles"));
		waitFor("the profiles", service::hasProfiles);
		onEdt(() -> null);
		assertEquals(8, service.getLicenses().size());
		assertFalse(service.getWorkTypes().isEmpty());
		assertFalse(service.getWorkLanguages().isEmpty());
	}

	/**
	 * Choosing docs a third time shows the path-exists warning and changes nothing, either in the
	 * list or in the panels.
	 */
	@Test
	public void t05_newFolderIsListedStoredAndRefusedTwice() throws Exception {
		chooseFolder(docs);
		waitFor("docs listed", () -> folderList().getSize() == 1);
		chooseFolder(music);
		waitFor("music listed", () -> folderList().getSize() == 2);
		onEdt(() -> null);
		assertEquals(2, ArtDBService.getInstance().getFolderRegistrations().size());

		chooseFolder(docs);
		assertEquals(main.getI18n("warn.path.exists"), answer(JOptionPane.OK_OPTION));
		assertEquals(2, folderList().getSize());
		assertEquals(2, panels().size());
	}

	/**
	 * The combo indices are one ahead of the list indices. Picking workType 1 stores work type 0,
	 * and picking language 2 stores language 1. The profile stays the first one. Cancel after
	 * editing the tags leaves the stored "poems".
	 */
	@Test
	public void t06_configureSavesOrCancels() throws Exception {
		final JButton configure = find(panel(docs), "configureButton", JButton.class);
		later(configure::doClick);
		final ConfigureFolderRegistrationBox box = window(ConfigureFolderRegistrationBox.class);
		onEdt(() -> {
			find(box, "recursiveCheckBox", JCheckBox.class).setSelected(true);
			find(box, "specificProfileCheckBox", JCheckBox.class).setSelected(true);
			JComboBox licenses = find(box, "licenseCombo", JComboBox.class);
			licenses.setSelectedIndex(licenses.getItemCount() - 1);
			find(box, "workTypeCombo", JComboBox.class).setSelectedIndex(1);
			find(box, "languageCombo", JComboBox.class).setSelectedIndex(2);
			find(box, "tagsTextField", JTextField.class).setText("poems");
			find(box, "saveButton", JButton.class).doClick();
			return null;
		});
		assertFalse(box.isShowing());
		List<LicenseModel> licenses = ARTService.getInstance().getLicenses();
		FolderRegistration stored = ArtDBService.getInstance().getFolderRegistrations().get(0);
		assertEquals(docs.getPath(), stored.getFile());
		assertEquals(licenses.get(licenses.size() - 1), stored.getLicense());
		assertEquals(ARTService.getInstance().getWorkTypes().get(0), stored.getWorkType());
		assertEquals(ARTService.getInstance().getWorkLanguages().get(1), stored.getLanguage());
		assertEquals("poems", stored.getTags());
		assertEquals(ARTService.getInstance().getProfiles().get(0), stored.getProfile());
		assertTrue(stored.isRecursive() && stored.isSpecificProfile());

		later(configure::doClick);
		final ConfigureFolderRegistrationBox again = window(ConfigureFolderRegistrationBox.class);
		onEdt(() -> {
			assertEquals("poems", find(again, "tagsTextField", JTextField.class).getText());
			find(again, "tagsTextField", JTextField.class).setText("changed");
			find(again, "cancelButton", JButton.class).doClick();
			return null;
		});
		assertFalse(again.isShowing());
		assertEquals("poems", ArtDBService.getInstance().getFolderRegistrations().get(0).getTags());
	}

	/**
	 * Music was never configured, so starting it shows the configure-folder error and the toggle
	 * falls back to unselected. Docs, configured in t06, starts monitoring, and that is also saved
	 * in storage.
	 */
	@Test
	public void t07_startChecksTheConfigurationThenMonitors() throws Exception {
		later(find(panel(music), "startStopButton", JToggleButton.class)::doClick);
		assertEquals(panelText("errorConfigureFolder"), answer(JOptionPane.OK_OPTION));
		waitFor("music left stopped", () -> !find(panel(music), "startStopButton", JToggleButton.class).isSelected());
		assertFalse(panel(music).getFolderRegistration().isMonitored());

		later(find(panel(docs), "startStopButton", JToggleButton.class)::doClick);
		waitFor("docs monitored", () -> panel(docs).getFolderRegistration().isMonitored());
		onEdt(() -> null);
		assertTrue(ArtDBService.getInstance().getFolderRegistrations().get(0).isMonitored());
	}

	private static String panelText(String key) {
		return AppUtils.getResourceMap(FolderRegistrationPanel.class).getString(key);
	}

	/**
	 * Count at the end: a.txt, sub/c.txt, later/f.txt and d.txt give four. Neither the extra ADDED
	 * event for a known file nor the DELETED event for a path outside docs adds an entry. The
	 * changed a.txt has new bytes, so it registers again under a code unlike its first one.
	 */
	@Test
	public void t08_filesAddedChangedAndDeletedAreRegistered() throws Exception {
		waitState(docs, "a.txt", RegistrationState.REGISTERED);
		waitState(docs, "b.txt", RegistrationState.REGISTERED);
		waitState(docs, "sub/c.txt", RegistrationState.REGISTERED);
		final String firstCode = file(docs, "a.txt").getCode();
		assertTrue(StringUtils.isNumeric(firstCode));
		write(new File(docs, "later/f.txt"), "in a folder made after the start");
		waitState(docs, "later/f.txt", RegistrationState.REGISTERED);
		FolderRegistrationService.getInstance().onFileChange(FileChangeType.ADDED, new File(docs, "a.txt").getPath());
		FolderRegistrationService.getInstance().onFileChange(FileChangeType.DELETED, new File(home, "elsewhere.txt").getPath());

		write(new File(docs, "a.txt"), "first, changed");
		write(new File(docs, "d.txt"), "new");
		assertTrue(new File(docs, "b.txt").delete());
		waitState(docs, "d.txt", RegistrationState.REGISTERED);
		waitFor("b.txt gone", () -> file(docs, "b.txt") == null);
		waitFor("a.txt registered again", () -> !firstCode.equals(file(docs, "a.txt").getCode())
				&& file(docs, "a.txt").getState() == RegistrationState.REGISTERED);
		assertEquals(4, panel(docs).getFolderRegistration().getSize());
	}

	/**
	 * Docs has specific profile on, so the withdrawn licence is sent and refused. Column 1's
	 * tooltip then shows the error code and the licence code. Clicking that cell's button retries
	 * once the licence is back, and cancels the 256 MiB file while it is still uploading.
	 */
	@Test
	public void t09_statusCellRetriesAndCancels() throws Exception {
		FolderRegistration folder = panel(docs).getFolderRegistration();
		LicenseModel withdrawn = new LicenseModel();
		withdrawn.setCode("withdrawn");
		LicenseModel offered = folder.getLicense();
		folder.setLicense(withdrawn);
		write(new File(docs, "e.txt"), "refused");
		waitState(docs, "e.txt", RegistrationState.FAILED);
		JTable table = find(panel(docs), "fileRegistrationTable", JTable.class);
		int row = file(docs, "e.txt").getIndex();
		java.awt.Rectangle cell = table.getCellRect(row, 1, true);
		String tip = table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 1, cell.y + 1, 0, false));
		assertTrue(tip, tip.contains("LicenseNotFound") && tip.contains("withdrawn"));

		folder.setLicense(offered);
		clickStatus(table, row);
		waitState(docs, "e.txt", RegistrationState.REGISTERED);

		// The file is large enough to stay in REGISTERING long enough for the click. It is deleted
		// afterwards so later tests see only the small files.
		try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.bin"), "rw")) {
			big.setLength(256L * 1024 * 1024);
		}
		waitState(docs, "big.bin", RegistrationState.REGISTERING);
		clickStatus(table, file(docs, "big.bin").getIndex());
		waitState(docs, "big.bin", RegistrationState.CANCELED);
		assertTrue(new File(docs, "big.bin").delete());
	}

	/**
	 * Starts editing column 1 so its editor component exists, then clicks the first button found
	 * inside it.
	 */
	private static void clickStatus(final JTable table, final int row) throws Exception {
		onEdt(() -> {
			table.editCellAt(row, 1);
			find((Container) table.getEditorComponent(), null, JButton.class).doClick();
			return null;
		});
	}

	/**
	 * d.txt was registered in t08, so its digest is in the local store until clearFileCache
	 * empties it.
	 */
	@Test
	public void t10_clearFileCacheForgetsTheRegisteredFiles() throws Exception {
		String digest = file(docs, "d.txt").getDigest();
		assertEquals(file(docs, "d.txt").getCode(), ArtDBService.getInstance().findByDigest(digest).getCode());
		later(() -> AppUtils.executeAction("clearFileCache"));
		waitFor("an empty cache", () -> ArtDBService.getInstance().findByDigest(digest) == null);
	}

	/**
	 * Index 1 is music, the second folder added in t05. NO leaves both folders in place. YES drops
	 * music from the list, the panels and storage, leaving docs at index 0.
	 */
	@Test
	public void t11_removeFolderAsksThenDropsIt() throws Exception {
		onEdt(() -> {
			find(frame(), "folderList", javax.swing.JList.class).setSelectedIndex(1);
			return null;
		});
		later(() -> AppUtils.executeAction("removeFolder"));
		answer(JOptionPane.NO_OPTION);
		assertEquals(2, folderList().getSize());

		later(() -> AppUtils.executeAction("removeFolder"));
		answer(JOptionPane.YES_OPTION);
		waitFor("music removed", () -> folderList().getSize() == 1);
		onEdt(() -> null);
		assertNull(panel(music));
		assertEquals(1, ArtDBService.getInstance().getFolderRegistrations().size());
		assertEquals(docs.getPath(), folderList().getFolderRegistration(0).getFile());
	}

	/**
	 * The about box action is run against the app view, not the default action target.
	 */
	@Test
	public void t12_aboutBoxShowsTheVersion() throws Exception {
		later(() -> AppUtils.executeAction(main.getAppView(), "showAboutBox"));
		final AboutBox about = window(AboutBox.class);
		assertTrue(textOf(about).contains(ARTService.VERSION));
		onEdt(() -> {
			find(about, "closeButton", JButton.class).doClick();
			return null;
		});
		assertFalse(about.isShowing());
	}

	/**
	 * Collects the text of every JLabel below the root. Labels are not searched inside, and other
	 * containers are searched recursively.
	 */
	private static String textOf(Container root) {
		StringBuilder text = new StringBuilder();
		for (java.awt.Component child : root.getComponents()) {
			if (child instanceof JLabel) {
				text.append(((JLabel) child).getText()).append('\n');
			} else if (child instanceof Container) {
				text.append(textOf((Container) child));
			}
		}
		return text.toString();
	}

	/**
	 * The label is cleared first, so the done message can only come from this updateProfiles run.
	 */
	@Test
	public void t13_statusBarShowsTaskMessages() throws Exception {
		final JLabel status = find(main.getMainFrame().getRootPane(), "statusMessageLabel", JLabel.class);
		onEdt(() -> {
			status.setText("");
			return null;
		});
		later(() -> AppUtils.executeAction("updateProfiles"));
		waitFor("the done message", () -> main.getI18n("msg.done").equals(status.getText()));
	}

	/**
	 * With no system tray, it only checks that the frame is showing. Otherwise a press on the
	 * single tray icon flips the frame's visibility, and a second press flips it back.
	 */
	@Test
	public void t14_trayIconTogglesTheWindow() throws Exception {
		if (!SystemTray.isSupported()) {
			assertTrue(main.getMainFrame().isShowing());
			return;
		}
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		assertEquals(1, icons.length);
		final MouseListener listener = icons[0].getMouseListeners()[0];
		final MouseEvent press = new MouseEvent(main.getMainFrame(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		boolean shown = main.getMainFrame().isVisible();
		onEdt(() -> {
			listener.mousePressed(press);
			return null;
		});
		assertNotEquals(shown, main.getMainFrame().isVisible());
		onEdt(() -> {
			listener.mousePressed(press);
			return null;
		});
		assertEquals(shown, main.getMainFrame().isVisible());
	}

	/**
	 * NO to the quit question keeps the frame. Calling shutdown directly stops the registration
	 * executor without ending the test JVM.
	 */
	@Test
	public void t15_quitAsksThenStopsMonitorAndStorage() throws Exception {
		later(() -> AppUtils.executeAction("quit"));
		answer(JOptionPane.NO_OPTION);
		assertTrue(main.getMainFrame().isShowing());

		onEdt(() -> {
			main.shutdown();
			return null;
		});
		assertTrue(FolderRegistrationService.getInstance().getExecutorService().isShutdown());
	}
}
