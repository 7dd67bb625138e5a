/*
 * Shows the license text read-only, scrolled and word-wrapped, above accept and decline buttons.
 * Each button sets the accepted flag and then disposes the dialog. When the dialog is modal,
 * showing it blocks until it is disposed, so a caller can read isAccepted right after.
 */
package org.garratix.art.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The licence agreement, shown until the user accepts it. Closing the dialog counts as declining.
 */
public class LicenseDialog extends JDialog {

	/**
	 * Stays false unless accept runs, so a dialog closed any other way reads as declined.
	 */
	private boolean accepted = false;

	public LicenseDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		ResourceMap resourceMap = Application.getInstance(Main.class).getContext().getResourceMap(LicenseDialog.class);
		ActionMap actionMap = Application.getInstance(Main.class).getContext().getActionMap(LicenseDialog.class, this);
		setName("licenseDialog");
		setTitle(resourceMap.getString("title"));
		// The title-bar close disposes without calling decline, which leaves accepted false.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JTextArea licenseText = new JTextArea(resourceMap.getString("licenseText.text"), 20, 64);
		licenseText.setName("licenseText");
		licenseText.setEditable(false);
		licenseText.setLineWrap(true);
		licenseText.setWrapStyleWord(true);
		// Puts the caret at the start so the scroll view opens at the top of the text.
		licenseText.setCaretPosition(0);

		JButton acceptButton = new JButton(actionMap.get("accept"));
		acceptButton.setName("acceptButton");
		JButton declineButton = new JButton(actionMap.get("decline"));
		declineButton.setName("declineButton");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(acceptButton);
		buttonPanel.add(declineButton);

		getContentPane().add(new JScrollPane(licenseText), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter declines, so accepting takes a deliberate click.
		getRootPane().setDefaultButton(declineButton);
		pack();
	}

	@Action
	public void accept() {
		accepted = true;
		dispose();
	}

	@Action
	public void decline() {
		accepted = false;
		dispose();
	}

	/**
	 * Meaningful only after the dialog has been disposed.
	 */
	public boolean isAccepted() {
		return accepted;
	}
}
