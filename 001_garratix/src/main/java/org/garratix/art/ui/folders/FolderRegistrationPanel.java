package org.garratix.art.ui.folders;

import com.jidesoft.icons.IconsFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ArtDBService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.events.FolderMonitorEvent;
import org.garratix.art.events.ProfilesEvent;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.Main;
import org.garratix.swing.SwingUtil;
import org.garratix.swing.saf.AppUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with icon, folder and progress bar
 * 
 */
@SuppressWarnings("serial")
public class FolderRegistrationPanel extends JPanel {
	/**
	 * The two icons below are static, so every panel shares them; getFolderMonitorStateIcon loads
	 * them on first use.
	 */
	private final static Logger log = LoggerFactory.getLogger(FolderRegistrationPanel.class);
	private FolderRegistrationTableModel folderRegistrationTableModel;
	private DefaultComboBoxModel profilesComboBoxModel;
	private boolean monitorized = false;
	private static ResourceMap resourceMap = AppUtils.getResourceMap(FolderRegistrationPanel.class);
	private static ImageIcon monitoredIcon;
	private static ImageIcon grayMonitoredIcon;

	/**
	 * Get the appropied monitorized state icon for the main folder monitorized
	 * action button
	 * 
	 * @param monitorized
	 * @return colored icon or gray icon
	 */
	public static ImageIcon getFolderMonitorStateIcon(boolean monitorized) {
		// The colored icon has to be loaded first because the gray icon is made from its image.
		if (monitoredIcon == null) {
			monitoredIcon = resourceMap.getImageIcon("startStopButton.selectedIcon");
		}
		if (grayMonitoredIcon == null) {
			grayMonitoredIcon = IconsFactory.createGrayImage(monitoredIcon.getImage());
		}
		return monitorized ? monitoredIcon : grayMonitoredIcon;

	}

	/**
	 * Creates new form FolderRegistrationPanel
	 */
	public FolderRegistrationPanel() {
		// initComponents installs this model into profileCombo, so it has to exist before that
		// call.
		profilesComboBoxModel = new DefaultComboBoxModel();
		initComponents();
		// A new panel starts with the gray, unmonitored icon; initComponents sets the colored icon
		// as the selected icon.
		startStopButton.setIcon(getFolderMonitorStateIcon(false));

		// This registers onProfilesEvent with the EventBus, so the components it uses have to be
		// built first.
		AnnotationProcessor.process(this);
	}

	/**
	 * Update the profiles list combo
	 * 
	 * @param profiles
	 */
	public void setProfiles(List<Profile> profiles) {
		Profile selected = getSelectedProfile();
		// While the combo is disabled, onSelectProfile ignores the selection events caused by the
		// rebuild, so no partial choice is saved.
		profileCombo.setEnabled(false);
		profilesComboBoxModel.removeAllElements();
		profileCombo.setSelectedItem(null);
		Profile folderProfile = getFolderRegistration().getProfile();
		for (Profile profile : profiles) {
			profilesComboBoxModel.addElement(profile);
			if (profile.equals(selected)) {
				profileCombo.setSelectedItem(selected);
			}
		}
		// Applies only when nothing was selected before and the list is not empty.
		if (selected == null && profiles.size() > 0) {
			selected = profiles.get(0);
			log.debug("Auto select first profile: {}", selected);
		}

		if (folderProfile != null) {
			if (!profiles.contains(folderProfile)) {
				folderProfile = selected;
				log.debug("Auto select folder profile: {}", selected);
			}
		} else {
			folderProfile = selected;
			log.debug("Auto select folder profile: {}", selected);
		}

		boolean enabled = (profilesComboBoxModel.getSize() > 0);

		// The choice is stored on the registration in memory only; the combo is still disabled, so
		// it is not persisted here.
		profileCombo.setSelectedItem(folderProfile);
		getFolderRegistration().setProfile(folderProfile);

		profileCombo.setEnabled(enabled);
		startStopButton.setEnabled(enabled);
	}

	/**
	 * Current selected profile
	 * 
	 * @return
	 */
	public Profile getSelectedProfile() {
		// Returns null when the combo is empty or has no selection.
		return (Profile) profileCombo.getSelectedItem();
	}

	/**
	 * Setup folder to register
	 * 
	 * @param folderRegistration
	 */
	public void setFolderRegistration(FolderRegistration folderRegistration) {
		folderLabel.setText(folderRegistration.getFile());
		// Fires "monitorized", the selectedProperty of the startFolder action, so the toggle
		// button follows the stored flag.
		setMonitorized(folderRegistration.isMonitored());
		folderRegistrationTableModel = new FolderRegistrationTableModel(folderRegistration, resourceMap);

		fileRegistrationTable.setModel(folderRegistrationTableModel);
		folderRegistrationTableModel.addTableModelListener(new TableModelListener() {
			int coalesceEvents = 0;

			@Override
			public void tableChanged(TableModelEvent e) {
				// The model fires from registration property changes, so the refresh goes through
				// SwingUtil.runUI rather than running directly.
				SwingUtil.runUI(new Runnable() {
					@Override
					public void run() {
						fileRegistrationTable.validate();
						fileRegistrationTable.repaint();
					}
				});
			}
		});

		// setModel rebuilds the table columns from the new model, so renderers and widths have to
		// be set after it.
		TableColumnModel columnModel = fileRegistrationTable.getColumnModel();
		// Both columns get the whole FileRegistration, so each renderer chooses what to display.
		columnModel.getColumn(0).setCellRenderer(new FileRegistrationNameRenderer());
		columnModel.getColumn(0).setMinWidth(100);
		columnModel.getColumn(1).setCellRenderer(new FileRegistrationStateRenderer());
		columnModel.getColumn(1).setCellEditor(new FileRegistrationStatusEditor());
		columnModel.getColumn(1).setMinWidth(100);
		// Adds or removes the folder in the service so it matches the stored monitored flag.
		updateMonitor();
	}

	public FolderRegistration getFolderRegistration() {
		return folderRegistrationTableModel.getFolderRegistration();
	}

	/**
	 * selectedProperty binds the toggle's selection to isMonitorized and setMonitorized.
	 * BlockingScope.COMPONENT blocks the panel while a returned task runs.
	 */
	@Action(block = Task.BlockingScope.COMPONENT, selectedProperty = "monitorized")
	public Task startFolder() {
		log.debug("startFolder action");
		Profile selectedProfile = getSelectedProfile();

		FolderRegistration folderRegistration = getFolderRegistration();
		// The registration is updated before it is published and saved, so subscribers and storage
		// see the new profile and flag.
		folderRegistration.setProfile(selectedProfile);
		folderRegistration.setMonitored(startStopButton.isSelected());
		EventBus.publish(new FolderMonitorEvent(folderRegistration));
		ArtDBService.getInstance().addFolderRegistration(folderRegistration);

		updateMonitor();
		// Starting needs no background work. Stopping returns a task that cancels the folder's
		// pending registrations.
		if (startStopButton.isSelected()) {
			return null;
		} else {
			return new CancelRegistrationsTask(Main.getInstance());
		}
	}

	/**
	 * Runs the cancellation off the UI thread and returns no result.
	 */
	private class CancelRegistrationsTask extends Task<Object, Void> {

		CancelRegistrationsTask(Application app) {
			super(app);
		}

		@Override
		protected Object doInBackground() {
			FolderRegistrationService.getInstance().cancelRegistrations(getFolderRegistration());
			return null;
		}

		@Override
		protected void succeeded(Object result) {

		}
	}

	/**
	 * Profiles list has been updated
	 * 
	 * @param e
	 */
	@EventSubscriber(eventClass = ProfilesEvent.class)
	public void onProfilesEvent(ProfilesEvent e) {
		log.debug("onProfilesEvent for {}", folderRegistrationTableModel.getFolderRegistration());
		setProfiles(e.getProfiles());
	}

	public boolean isMonitorized() {
		return monitorized;
	}

	public void setMonitorized(boolean monitorized) {
		// The label is updated even when the value does not change. firePropertyChange sends
		// nothing when old and new are equal.
		updateStartStopButtonText(monitorized);
		boolean old = isMonitorized();
		this.monitorized = monitorized;
		firePropertyChange("monitorized", old, isMonitorized());
	}

	private void updateStartStopButtonText(boolean selected) {
		// The key gains a ".selected" suffix when monitored, for example
		// "startFolder.Action.text.selected".
		startStopButton.setText(resourceMap.getString("startFolder.Action.text" + (selected ? ".selected" : ""),
				new Object[0]));
	}

	/**
	 * Called after every change to the monitored flag so the service's folder set stays in step.
	 */
	private void updateMonitor() {
		FolderRegistration folderRegistration = getFolderRegistration();
		if (folderRegistration.isMonitored()) {
			FolderRegistrationService.getInstance().addFolder(folderRegistration);
		} else {
			FolderRegistrationService.getInstance().removeFolder(folderRegistration);
		}
	}

	/**
	 * Gives a tip only for FAILED rows: the error code, plus the message on a second line when it
	 * is not blank. A point below the last row gives row -1, for which the model returns null, so
	 * no tip is shown.
	 */
	private String getFileRegistrationTableToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = fileRegistrationTable.rowAtPoint(p);
		FileRegistration fileRegistration = (FileRegistration) folderRegistrationTableModel.getValueAt(rowIndex,
				rowIndex);
		if (fileRegistration != null) {
			RegistrationState state = fileRegistration.getState();
			if (state == RegistrationState.FAILED) {
				tip = "<html>" + "<bold>" + fileRegistration.getErrorCode() + "<bold>";
				if (StringUtils.isNotBlank(fileRegistration.getErrorMessage())) {
					tip += "<br>  " + fileRegistration.getErrorMessage();
				}
				tip += "</html>";
			}
		}
		return tip;
	}

	private class FileRegistrationNameRenderer extends DefaultTableCellRenderer {
		@Override
		protected void setValue(Object value) {
			// The cell value is the FileRegistration itself; only its file object's name is
			// displayed.
			FileRegistration fileRegistration = (FileRegistration) value;
			if (fileRegistration != null) {
				super.setValue(fileRegistration.getFileObject().getName());
			}
		}
	}

	private class FileRegistrationStateRenderer extends DefaultTableCellRenderer {
		/**
		 * One progress bar is shared by every cell of the column.
		 */
		private JProgressBar progressBar;

		public FileRegistrationStateRenderer() {
			progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
			setHorizontalAlignment(JLabel.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			FileRegistration fileRegistration = (FileRegistration) value;
			Component view = this;
			if (value != null) {
				RegistrationState state = fileRegistration.getState();
				// A registration still REGISTERING at 100 shows its state text instead of a full
				// bar.
				if (state == RegistrationState.REGISTERING && (fileRegistration.getProgress() < 100)) {
					view = progressBar;
					progressBar.setValue(fileRegistration.getProgress());
					progressBar.setStringPainted(true);
				} else {
					// Key is "RegistrationState." plus the enum name, for example
					// "RegistrationState.FAILED".
					setText(Main.getApplication().getI18n("RegistrationState." + state.name()));
					// The super call resets the font to the table's font, so bold does not build
					// up across cells.
					Font font = view.getFont();
					view.setFont(font.deriveFont(Font.BOLD));
				}
			}
			return view;
		}
	}

	/** This method is called from within the constructor to
	  * initialize the form.
	  */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    folderHeaderPanel = new JPanel();
    folderLabel = new JLabel();
    profileCombo = new JComboBox<>();
    startStopButton = new JToggleButton();
    folderTitleLabel = new JLabel();
    profileLabel = new JLabel();
    fileScrollPanel = new JScrollPane();
    fileRegistrationTable = new JTable() {
        @Override
        public String getToolTipText(MouseEvent e) {
            return getFileRegistrationTableToolTipText(e);
        }
    };

    setName("Form"); // NOI18N

    folderHeaderPanel.setName("folderHeaderPanel"); // NOI18N

    ResourceMap resourceMap = ((Main)Application.getInstance(Main.class)).getContext().getResourceMap(FolderRegistrationPanel.class);
    folderLabel.setText(resourceMap.getString("folderLabel.text", new Object[0])); // NOI18N
    folderLabel.setName("folderLabel"); // NOI18N

    profileCombo.setMinimumSize(new Dimension(80, 27));
    profileCombo.setName("profileCombo"); // NOI18N
    profileCombo.setPreferredSize(new Dimension(80, 27));
    // From here on, profileCombo uses the shared model that setProfiles fills.
    profileCombo.setModel(profilesComboBoxModel);
    // Fires for programmatic selections too, which is why onSelectProfile checks isEnabled.
    profileCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onSelectProfile(evt);
      }
    });

    ActionMap actionMap = ((Main)Application.getInstance(Main.class)).getContext().getActionMap(FolderRegistrationPanel.class, this);
    // Binds to the startFolder method by name; renaming that method breaks this button.
    startStopButton.setAction(actionMap.get("startFolder")); // NOI18N
    startStopButton.setText(resourceMap.getString("startStopButton.text", new Object[0])); // NOI18N
    startStopButton.setName("startStopButton"); // NOI18N
    startStopButton.setRolloverEnabled(false);
    startStopButton.setSelectedIcon(resourceMap.getIcon("startStopButton.selectedIcon")); // NOI18N

    folderTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    folderTitleLabel.setIcon(resourceMap.getIcon("folderTitleLabel.icon")); // NOI18N
    folderTitleLabel.setName("folderTitleLabel"); // NOI18N

    profileLabel.setFont(resourceMap.getFont("profileLabel.font")); // NOI18N
    profileLabel.setText(resourceMap.getString("profileLabel.text", new Object[0])); // NOI18N
    profileLabel.setName("profileLabel"); // NOI18N

    GroupLayout folderHeaderPanelLayout = new GroupLayout(folderHeaderPanel);
    folderHeaderPanel.setLayout(folderHeaderPanelLayout);
    folderHeaderPanelLayout.setHorizontalGroup(
      folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(folderHeaderPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(folderTitleLabel)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(folderLabel, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
        .addGap(24, 24, 24)
        .addComponent(profileLabel, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(profileCombo, 0, 308, Short.MAX_VALUE)
        .addGap(18, 18, 18)
        .addComponent(startStopButton, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
        .addContainerGap())
    );
    folderHeaderPanelLayout.setVerticalGroup(
      folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(folderHeaderPanelLayout.createSequentialGroup()
        .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(folderHeaderPanelLayout.createSequentialGroup()
            .addGap(12, 12, 12)
            .addComponent(folderTitleLabel))
          .addGroup(folderHeaderPanelLayout.createSequentialGroup()
            .addGap(18, 18, 18)
            .addComponent(folderLabel))
          .addGroup(folderHeaderPanelLayout.createSequentialGroup()
            .addGap(13, 13, 13)
            .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(profileCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(profileLabel))
              .addComponent(startStopButton))))
        .addContainerGap(12, Short.MAX_VALUE))
    );
    profileCombo.getAccessibleContext().setAccessibleName(resourceMap.getString("profileCombo.AccessibleContext.accessibleName", new Object[0])); // NOI18N

    fileScrollPanel.setName("fileScrollPanel"); // NOI18N

    // Empty placeholder model; setFolderRegistration replaces it.
    fileRegistrationTable.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    fileRegistrationTable.setDoubleBuffered(true);
    fileRegistrationTable.setFillsViewportHeight(true);
    fileRegistrationTable.setName("fileRegistrationTable"); // NOI18N
    fileRegistrationTable.setRowHeight(24);
    fileScrollPanel.setViewportView(fileRegistrationTable);

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(folderHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
        .addComponent(fileScrollPanel, GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE)
        .addGap(12, 12, 12))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(folderHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(fileScrollPanel, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
    );
  }

    /**
     * Saves only selections made while the combo is enabled, which means user choices and not the
     * setProfiles rebuild.
     */
    private void onSelectProfile(ActionEvent evt) {
        if (profileCombo.isEnabled()) {
            Profile profile = getSelectedProfile();
            log.debug("onSelectProfile {}", profile);
            FolderRegistration folderRegistration = getFolderRegistration();
            folderRegistration.setProfile(profile);
            ArtDBService.getInstance().addFolderRegistration(folderRegistration);
        }
    }

  private JTable fileRegistrationTable;
  private JScrollPane fileScrollPanel;
  private JPanel folderHeaderPanel;
  private JLabel folderLabel;
  private JLabel folderTitleLabel;
  private JComboBox profileCombo;
  private JLabel profileLabel;
  private JToggleButton startStopButton;
}
