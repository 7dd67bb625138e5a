package org.garratix.art;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.art.ui.LicenseDialog;
import org.garratix.art.ui.Main;
import org.garratix.art.ui.folders.FoldersMainSplitPanel;

/**
 * Test helpers: a new home folder for each test JVM, waits, the event thread, windows and message
 * boxes, and the program's start.
 */
public final class TestSupport {

	private static final long TIMEOUT = 30000;

	private TestSupport() {
	}

	/** Points user.home at a new folder; call before anything touches ARTService. */
	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("art-home").toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Runs later on the event thread, for clicks that may open a modal dialog. */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Waits for a showing window of that type. */
	public static <T extends Window> T window(final Class<T> type) throws InterruptedException {
		final Object[] found = new Object[1];
		waitFor("a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					found[0] = window;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Waits for a showing dialog that holds a component of that type, and returns the component. */
	public static <T extends Component> T inDialog(final Class<T> type) throws InterruptedException {
		final Object[] found = new Object[1];
		waitFor("a dialog with a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					found[0] = find((JDialog) window, null, type);
					if (found[0] != null) {
						return true;
					}
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Waits for a message box, answers it with the value and returns its message. */
	public static String answer(final Object value) throws Exception {
		final JOptionPane pane = inDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> {
			pane.setValue(value);
			return null;
		});
		return message;
	}

	/** The first component of that type, and of that name unless it is null, below the root. */
	public static <T extends Component> T find(Container root, String name, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, name, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Signs the user in, in memory, as AuthorizeTask does once the key is authorised. */
	public static void signIn() {
		AuthKey authKey = ARTService.getInstance().getAPI().createAuth();
		User.getInstance().setAuth(authKey.getAuthkey());
		User.getInstance().setAuthPrivate(authKey.getPrivatekey());
		User.getInstance().setCode(ARTService.getInstance().getAPI().checkAuth(authKey).getCode());
	}

	/** Starts the program as its jar does, accepts the licence in its dialog and waits for the lists. */
	public static Main launch() throws Exception {
		Main.main(new String[0]);
		final LicenseDialog licenseDialog = window(LicenseDialog.class);
		onEdt(() -> {
			find(licenseDialog, "acceptButton", JButton.class).doClick();
			return null;
		});
		final Main main = Main.getApplication();
		waitFor("authorisation and the folders", () -> main.isAuthorized() && main.getAppView() != null
				&& find(main.getMainFrame().getContentPane(), null, FoldersMainSplitPanel.class).isEnabled());
		return main;
	}
}
