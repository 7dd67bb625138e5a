/*
 * Builds a modal, fixed-size dialog whose texts all come from the resource map for this class. Its
 * one button runs the closeAboutBox action, which disposes the dialog.
 */
package org.garratix.art.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The program's name, description, version and vendor.
 */
public class AboutBox extends JDialog {

	public AboutBox(JFrame parent) {
		super(parent, true);
		ResourceMap resourceMap = Application.getInstance(Main.class).getContext().getResourceMap(AboutBox.class);
		setName("aboutBox");
		setTitle(resourceMap.getString("title"));
		setResizable(false);

		JLabel appTitleLabel = new JLabel(resourceMap.getString("Application.title"));
		appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(Font.BOLD, 18f));
		// Zero rows with one column lets the grid grow to one row per added label, with a 6-pixel
		// vertical gap between rows.
		JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 6));
		infoPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		infoPanel.add(appTitleLabel);
		infoPanel.add(new JLabel(resourceMap.getString("Application.description")));
		// Joins the label text and the value with a space, so a label of Version and a version of
		// 1.2 show as Version 1.2.
		infoPanel.add(new JLabel(resourceMap.getString("versionLabel.text") + " " + resourceMap.getString("Application.version")));
		infoPanel.add(new JLabel(resourceMap.getString("vendorLabel.text") + " " + resourceMap.getString("Application.vendor")));

		// The button takes its text and handler from the action that the framework builds from the
		// annotated closeAboutBox method, bound to this instance.
		JButton closeButton = new JButton(Application.getInstance(Main.class).getContext()
				.getActionMap(AboutBox.class, this).get("closeAboutBox"));
		closeButton.setName("closeButton");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter closes the dialog.
		getRootPane().setDefaultButton(closeButton);
		// Sizes the dialog to its contents once; it cannot be resized after.
		pack();
	}

	@Action
	public void closeAboutBox() {
		dispose();
	}
}
