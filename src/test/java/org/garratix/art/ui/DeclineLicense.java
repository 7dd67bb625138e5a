package org.garratix.art.ui;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.garratix.art.TestSupport;

/**
 * Test driver: starts the program and declines the licence in its dialog; exits 2 when no dialog
 * comes.
 */
public final class DeclineLicense {

	private DeclineLicense() {
	}

	public static void main(String[] args) {
		Thread decline = new Thread(() -> {
			try {
				final LicenseDialog dialog = TestSupport.window(LicenseDialog.class);
				SwingUtilities.invokeLater(() -> TestSupport.find(dialog, "declineButton", JButton.class).doClick());
			} catch (Throwable noDialog) {
				System.exit(2);
			}
		});
		decline.setDaemon(true);
		decline.start();
		Main.main(args);
	}
}
