/*
 * Table cell editor that shows a file registration's state as a bold, centered label with an
 * optional action button, and runs that action when the button is clicked.
 * getTableCellEditorComponent keeps the edited FileRegistration and picks the button icon from its
 * state. actionPerformed reads the same state to cancel, open the registered work, or resubmit,
 * then ends editing. One panel, label and button are reused for every edited cell.
 */
package org.garratix.art.ui.folders;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang.StringUtils;
import org.garratix.art.ARTService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.Main;
import org.garratix.swing.saf.AppUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRegistrationStatusEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final Logger log = LoggerFactory.getLogger(FileRegistrationStatusEditor.class);

	// Cell panel
	private JPanel cellPanel = new JPanel();
	// Cell status label
	private JLabel statusLabel;
	// Cell button
	private JButton actionButton;
	// Button icons
	private Icon cancelIcon;
	private Icon visitWorkIcon;
	private Icon retryIcon;
	private FileRegistration fileRegistration;

	private Component beginGlue;

	private Component endGlue;

	public FileRegistrationStatusEditor() {
		// Arrange components in horizontal box
		cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.X_AXIS));
		// Glue on both sides keeps the label and button centered in the cell.
		cellPanel.add(beginGlue = Box.createHorizontalGlue());
		cellPanel.add(statusLabel = new JLabel());
		cellPanel.add(actionButton = new JButton());
		cellPanel.add(endGlue = Box.createHorizontalGlue());
		actionButton.addActionListener(this);
		cancelIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "cancel.icon");
		visitWorkIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "visitWork.icon");
		retryIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "retry.icon");
	}

	public Object getCellEditorValue() {
		return fileRegistration;
	}

	/**
	 * Acts on the registration from the most recent getTableCellEditorComponent call, so it
	 * assumes a cell is being edited.
	 */
	public void actionPerformed(ActionEvent e) {
		if (fileRegistration != null) {
			RegistrationState state = fileRegistration.getState();
			switch (state) {
			case CHECKING:
			case REGISTERING:
				FolderRegistrationService.getInstance().cancelRegistration(fileRegistration);
				break;
			case REGISTERED:
				String workCode = fileRegistration.getCode();
				// Only codes made of digits, as StringUtils.isNumeric judges them, are opened; any
				// other code is logged.
				if (StringUtils.isNumeric(workCode)) {
					ARTService.getInstance().visitWork(workCode);
				} else {
					log.warn("Invalid work {} code for registration {}", workCode, fileRegistration);
				}
				break;
			case CANCELED:
			case FAILED:
				FolderRegistrationService.getInstance().submitRegistrationTask(fileRegistration);
				break;
			}
			// Ends editing so the table takes the value and redraws the cell.
			stopCellEditing();
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row,
			int column) {
		// Assumes the cell value is a non-null FileRegistration.
		this.fileRegistration = (FileRegistration) value;
		RegistrationState state = fileRegistration.getState();
		// Hidden by default, so a CHECKING cell shows only its label.
		actionButton.setVisible(false);
		switch (state) {
		case CHECKING:
			break;
		case REGISTERING:
			// Falls through: REGISTERING sets the cancel icon, then shares the visibility step
			// with REGISTERED. The state check keeps the visit icon from overwriting the cancel
			// icon.
			actionButton.setIcon(cancelIcon);
		case REGISTERED:
			if (state == RegistrationState.REGISTERED) {
				actionButton.setIcon(visitWorkIcon);
			}
			actionButton.setVisible(true);
			break;
		case CANCELED:
		case FAILED:
			actionButton.setIcon(retryIcon);
			actionButton.setVisible(true);
			break;
		}

		// The label key is built from the state name; for example FAILED gives
		// "RegistrationState.FAILED".
		statusLabel.setText(Main.getApplication().getI18n("RegistrationState." + state.name()));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setFont(table.getFont().deriveFont(Font.BOLD));
		return cellPanel;
	}
}
