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

/**
 * One panel is reused for every edited cell, and the editor's value is the FileRegistration
 * itself, so stopping the edit hands the same object back to the table.
 */
public class FileRegistrationStatusEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final Logger log = LoggerFactory.getLogger(FileRegistrationStatusEditor.class);
	
	private JPanel cellPanel = new JPanel();
	
	private JLabel statusLabel;
	private JButton actionButton;
	
	private Icon cancelIcon;
	private Icon visitWorkIcon;
	private Icon retryIcon;
	
	private FileRegistration fileRegistration;
	
	private Component beginGlue;
	private Component endGlue;
	
	public FileRegistrationStatusEditor() {
		cellPanel.setLayout(new BoxLayout(cellPanel, BoxLayout.X_AXIS));
		
		// Glue on both sides keeps the label and button centred in the cell.
		cellPanel.add(beginGlue = Box.createHorizontalGlue());
		cellPanel.add(statusLabel = new JLabel());
		cellPanel.add(actionButton = new JButton());
		cellPanel.add(endGlue = Box.createHorizontalGlue());
		
		actionButton.addActionListener(this);
		
		// Fetch icons
		cancelIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "cancel.icon"); //$NON-NLS-1$
		visitWorkIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "visitWork.icon"); //$NON-NLS-1$
		retryIcon = AppUtils.getIcon(FileRegistrationStatusEditor.class, "retry.icon"); //$NON-NLS-1$
	}
	
	@Override
	public Object getCellEditorValue() {
		return fileRegistration;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// This stays null until the table first asks for the editor component, so a click before
		// that does nothing.
		if (fileRegistration != null) {
			RegistrationState state = fileRegistration.getState();
			switch (state) {
			case CANCELED:
			case FAILED:
				FolderRegistrationService.getInstance().submitRegistrationTask(fileRegistration);
				break;
				
			case CHECKING:
			case REGISTERING:
				FolderRegistrationService.getInstance().cancelRegistration(fileRegistration);
				break;
				
			case REGISTERED:
				String workCode = fileRegistration.getCode();
				// Only a numeric code opens the work page. Any other code is logged and nothing is
				// opened.
				if (StringUtils.isNumeric(workCode)) {
					ARTService.getInstance().visitWork(workCode);
				} else {
					log.warn("Invalid work {} code for registration {}", workCode, fileRegistration); //$NON-NLS-1$
				}
				break;
			}
			stopCellEditing(); // cellPanel no longer in editing state
		}
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The value must be a FileRegistration. Any other type fails the cast, and null fails on
		// the next line.
		fileRegistration = (FileRegistration)value;
		
		RegistrationState state = fileRegistration.getState();
		
		// Set default action button properties
		actionButton.setVisible(false);
		
		// The cases fall through, and each one sets its icon only when the state matches. CANCELED
		// and FAILED get retry, REGISTERING gets cancel, and REGISTERED gets visit. All three show
		// the button, while CHECKING leaves it hidden.
		switch (state) {
		case CANCELED:
		case FAILED:
			actionButton.setIcon(retryIcon);
			// FALL-THROUGH
			
		case REGISTERING:
			if (state == RegistrationState.REGISTERING) {
				actionButton.setIcon(cancelIcon);
			}
			// FALL-THROUGH
			
		case REGISTERED:
			if (state == RegistrationState.REGISTERED) {
				actionButton.setIcon(visitWorkIcon);
			}
			actionButton.setVisible(true);
			
		case CHECKING:
			break;
		}
		
		// The key comes from the enum name, for example "RegistrationState.FAILED". Renaming a
		// constant needs a matching i18n key.
		statusLabel.setText(Main.getApplication().getI18n("RegistrationState." + state.name())); //$NON-NLS-1$
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setFont(table.getFont().deriveFont(Font.BOLD));
		
		return cellPanel;
	}
}
