/*
 * Modal dialog that edits one folder registration. It first fills the checkboxes, tags field and
 * folder label from the registration. It then loads profiles, licenses, work types and languages
 * from ARTService into four combo models, settling each combo's selection against the value stored
 * in the registration and writing that choice straight back into it. The specific-profile checkbox
 * turns the license, work type, language and tags inputs on or off. Save copies every widget into
 * the registration and hands it to ArtDBService before closing, while Cancel only closes.
 */
package org.garratix.art.ui.folders;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LanguageModel;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.WorkTypeModel;
import org.garratix.art.ui.Main;
import org.garratix.swing.saf.AppUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureFolderRegistrationBox extends JDialog {

	private static final Logger log = LoggerFactory.getLogger(ConfigureFolderRegistrationBox.class);

	/**
	 * The four combo models are created in the constructor before initComponents, because
	 * initComponents binds each combo to its model.
	 */
	private DefaultComboBoxModel profilesComboBoxModel;

	private DefaultComboBoxModel licensesComboBoxModel;

	private DefaultComboBoxModel languagesComboBoxModel;

	private DefaultComboBoxModel workTypesComboBoxModel;

	/**
	 * The registration being edited. The loaders read from it and write to it, and saveConfigure
	 * stores it; it stays null until setFolderRegistration finishes.
	 */
	private FolderRegistration folderRegistration;

	/**
	 * Class-level resource map, used by the loaders for the text of the placeholder entry
	 * ("comboNull").
	 */
	private static ResourceMap resourceMap = AppUtils.getResourceMap(ConfigureFolderRegistrationBox.class);

	private JButton cancelButton;

	private JLabel configureFolder;

	private JLabel folderLabel;

	private JLabel folderTitleLabel;

	private JComboBox languageCombo;

	private JLabel languageLabel;

	private JComboBox licenseCombo;

	private JLabel licenseLabel;

	private JComboBox profileCombo;

	private JLabel profileLabel;

	private JCheckBox recursiveCheckBox;

	private JButton saveButton;

	private JCheckBox specificProfileCheckBox;

	private JLabel tagsLabel;

	private JTextField tagsTextField;

	private JComboBox workTypeCombo;

	private JLabel workTypeLabel;

	/**
	 * Order matters here: models before the widgets that use them, then the registration, and only
	 * then the loaders that read from it.
	 */
	public ConfigureFolderRegistrationBox(Frame parent, FolderRegistration folderRegistration) {
		super(parent);
		try {

			profilesComboBoxModel = new DefaultComboBoxModel();
			licensesComboBoxModel = new DefaultComboBoxModel();
			workTypesComboBoxModel = new DefaultComboBoxModel();
			languagesComboBoxModel = new DefaultComboBoxModel();

			initComponents();

			// Must come before the loaders: each loader calls getFolderRegistration() and would
			// fail if the field were still null.
			setFolderRegistration(folderRegistration);

			// Profiles load first, and only setProfiles switches Save on or off. So an empty
			// profile list leaves Save disabled, and the later loads never turn it back on.
			setProfiles(ARTService.getInstance().getProfiles());
			setLicenses(ARTService.getInstance().getLicenses());
			setWorkTypes(ARTService.getInstance().getWorkTypes());
			setLanguages(ARTService.getInstance().getWorkLanguages());

		} catch (Exception ex) {
			// A failure in any service call stops the remaining loads. For example, if getLicenses
			// throws, the work type and language combos stay empty. The dialog still opens, with
			// Save off, so the empty combos are never stored over the registration's values.
			log.error("on folderRegistrationPanel.setProfiles", ex);
			saveButton.setEnabled(false);
		}

		// Pressing Enter triggers Cancel, not Save.
		getRootPane().setDefaultButton(cancelButton);
	}

	/**
	 * Rebuilds the profile list and settles one profile for both the combo and the registration. A
	 * profile the combo already had selected is kept as the fallback; with none, the first profile
	 * is the fallback. The registration's own profile wins when the list contains it. Example:
	 * list [A, B], nothing selected, registration holds C. Selected becomes A, C is not listed, so
	 * A is shown and stored. On a first load with an empty list, the stored profile becomes null
	 * and Save is disabled.
	 */
	public void setProfiles(List<Profile> profiles) {

		// Read before the model is cleared; on the first call the combo is empty, so this is null.
		Profile selected = getSelectedProfile();
		// Disabled while the model is rebuilt; the final enabled state is set at the end.
		profileCombo.setEnabled(false);
		profilesComboBoxModel.removeAllElements();
		profileCombo.setSelectedItem(null);
		Profile folderProfile = getFolderRegistration().getProfile();

		for (Profile profile : profiles) {
			profilesComboBoxModel.addElement(profile);
			// This re-selection is provisional: the selection applied after the loop decides what
			// is finally shown.
			if (profile.equals(selected)) {
				profileCombo.setSelectedItem(selected);
			}
		}
		if (selected == null && profiles.size() > 0) {
			selected = profiles.get(0);
			log.debug("Auto select first profile: {}", selected);
		}

		// Membership is checked with the profile's equals, so a stored profile only matches an
		// equal entry in the new list.
		if (folderProfile == null || !profiles.contains(folderProfile)) {
			folderProfile = selected;
			log.debug("Auto select folder profile: {}", selected);
		}
		boolean enabled = profilesComboBoxModel.getSize() > 0;
		profileCombo.setSelectedItem(folderProfile);
		// The resolved profile goes into the registration right away, so it stays there even if
		// the user later cancels.
		getFolderRegistration().setProfile(folderProfile);
		profileCombo.setEnabled(enabled);
		saveButton.setEnabled(enabled);
	}

	/**
	 * Same resolution as setProfiles, with a placeholder entry listed first. With no prior
	 * selection the placeholder, not the first license, is the fallback. Example: licenses [L1,
	 * L2], nothing selected, registration holds L2. L2 is listed, so L2 is shown and stored; had
	 * the registration held null, the placeholder would be stored. With an empty list and no prior
	 * selection, the stored license becomes null. Save is left as it is.
	 */
	public void setLicenses(List<LicenseModel> licenses) {

		LicenseModel selected = getSelectedLicense();
		licenseCombo.setEnabled(false);
		licensesComboBoxModel.removeAllElements();
		licenseCombo.setSelectedItem(null);

		// A new placeholder with an empty code and the localized "comboNull" name is made on each
		// call and always sits at index 0.
		LicenseModel licenseNull = new LicenseModel();
		licenseNull.setCode("");
		licenseNull.setName(resourceMap.getString("comboNull"));
		licensesComboBoxModel.addElement(licenseNull);

		LicenseModel folderLicense = getFolderRegistration().getLicense();

		for (LicenseModel license : licenses) {
			licensesComboBoxModel.addElement(license);
			if (license.equals(selected)) {
				licenseCombo.setSelectedItem(selected);
			}
		}
		// The placeholder becomes the fallback only when real licenses exist; with an empty list
		// the fallback stays null.
		if (selected == null && licenses.size() > 0) {
			selected = licenseNull;
			log.debug("Auto select first license: {}", selected);
		}

		if (folderLicense == null || !licenses.contains(folderLicense)) {
			folderLicense = selected;
			log.debug("Auto select folder license: {}", selected);
		}

		// The placeholder is always in the model, so this is always true here; in practice the
		// checkbox alone decides whether the combo is enabled.
		boolean enabled = licensesComboBoxModel.getSize() > 0;
		licenseCombo.setSelectedItem(folderLicense);
		getFolderRegistration().setLicense(folderLicense);
		licenseCombo.setEnabled(enabled && specificProfileCheckBox.isSelected());
	}

	/**
	 * Follows setLicenses, except that the placeholder is selected as soon as it is added, instead
	 * of the selection being cleared to null.
	 */
	public void setLanguages(List<LanguageModel> languages) {

		LanguageModel selected = getSelectedLanguage();
		languageCombo.setEnabled(false);
		languagesComboBoxModel.removeAllElements();

		LanguageModel languageNull = new LanguageModel();
		languageNull.setCode("");
		languageNull.setName(resourceMap.getString("comboNull"));
		languagesComboBoxModel.addElement(languageNull);
		languageCombo.setSelectedItem(languageNull);

		LanguageModel folderLanguage = getFolderRegistration().getLanguage();

		for (LanguageModel language : languages) {
			languagesComboBoxModel.addElement(language);
			if (language.equals(selected)) {
				languageCombo.setSelectedItem(selected);
			}
		}
		if (selected == null && languages.size() > 0) {
			selected = languageNull;
			log.debug("Auto select first language: {}", selected);
		}

		if (folderLanguage == null || !languages.contains(folderLanguage)) {
			folderLanguage = selected;
			log.debug("Auto select folder language: {}", selected);
		}

		boolean enabled = languagesComboBoxModel.getSize() > 0;
		languageCombo.setSelectedItem(folderLanguage);
		getFolderRegistration().setLanguage(folderLanguage);
		languageCombo.setEnabled(enabled && specificProfileCheckBox.isSelected());
	}

	/**
	 * Same logic as setLicenses, applied to work types with their own placeholder entry.
	 */
	public void setWorkTypes(List<WorkTypeModel> workTypes) {
		WorkTypeModel selected = getSelectedWorkType();
		workTypeCombo.setEnabled(false);
		workTypesComboBoxModel.removeAllElements();
		workTypeCombo.setSelectedItem(null);

		WorkTypeModel workTypeNull = new WorkTypeModel();
		workTypeNull.setCode("");
		workTypeNull.setName(resourceMap.getString("comboNull"));
		workTypesComboBoxModel.addElement(workTypeNull);

		WorkTypeModel folderWorkType = getFolderRegistration().getWorkType();

		for (WorkTypeModel workType : workTypes) {
			workTypesComboBoxModel.addElement(workType);
			if (workType.equals(selected)) {
				workTypeCombo.setSelectedItem(selected);
			}
		}
		if (selected == null && workTypes.size() > 0) {
			selected = workTypeNull;
			log.debug("Auto select first workType: {}", selected);
		}

		if (folderWorkType == null || !workTypes.contains(folderWorkType)) {
			folderWorkType = selected;
			log.debug("Auto select folder workType: {}", selected);
		}

		boolean enabled = workTypesComboBoxModel.getSize() > 0;
		workTypeCombo.setSelectedItem(folderWorkType);
		getFolderRegistration().setWorkType(folderWorkType);
		workTypeCombo.setEnabled(enabled && specificProfileCheckBox.isSelected());
	}

	/**
	 * Returns the combo's current item cast to the model type. This is null when nothing is
	 * selected, and the placeholder object itself when that entry is chosen.
	 */
	public Profile getSelectedProfile() {
		return (Profile) profileCombo.getSelectedItem();
	}

	public LicenseModel getSelectedLicense() {
		return (LicenseModel) licenseCombo.getSelectedItem();

	}

	public WorkTypeModel getSelectedWorkType() {
		return (WorkTypeModel) workTypeCombo.getSelectedItem();
	}

	public LanguageModel getSelectedLanguage() {
		return (LanguageModel) languageCombo.getSelectedItem();
	}

	/**
	 * Copies the registration's flags, tags and file path into the widgets, then applies the
	 * checkbox gating directly. Ticking the checkbox fires its change listener, but that handler
	 * does nothing while the field is null, as it is on the first call. So the explicit
	 * activateSpecificProfile call is what sets the inputs' state, and the field is assigned last.
	 */
	public void setFolderRegistration(FolderRegistration folderRegistration) {
		specificProfileCheckBox.setSelected(folderRegistration.isSpecificProfile());
		recursiveCheckBox.setSelected(folderRegistration.isRecursive());
		tagsTextField.setText(folderRegistration.getTags());
		folderLabel.setText(folderRegistration.getFile());
		activateSpecificProfile(specificProfileCheckBox.isSelected());
		this.folderRegistration = folderRegistration;
	}

	public FolderRegistration getFolderRegistration() {
		return this.folderRegistration;
	}

	/**
	 * Enables or disables the license, work type and language combos and the tags field together.
	 * The profile combo and the recursive checkbox are never affected here.
	 */
	private void activateSpecificProfile(boolean isSpecificProfile) {
		workTypeCombo.setEnabled(isSpecificProfile);
		licenseCombo.setEnabled(isSpecificProfile);
		languageCombo.setEnabled(isSpecificProfile);
		tagsTextField.setEnabled(isSpecificProfile);
	}

	/**
	 * Bound to the Save button through the action-map key "saveConfigure", so renaming the method
	 * breaks that link. It copies every widget into the registration, including combos disabled by
	 * the checkbox and a placeholder entry if one is selected.
	 */
	@Action
	public void saveConfigure() {
		folderRegistration.setProfile(getSelectedProfile());
		folderRegistration.setLicense(getSelectedLicense());
		folderRegistration.setLanguage(getSelectedLanguage());
		folderRegistration.setWorkType(getSelectedWorkType());
		folderRegistration.setTags(tagsTextField.getText());
		folderRegistration.setSpecificProfile(specificProfileCheckBox.isSelected());
		folderRegistration.setRecursive(recursiveCheckBox.isSelected());

		// Dispose runs only after the store call returns; if storing throws, the dialog stays
		// open.
		ArtDBService.getInstance().addFolderRegistration(folderRegistration);
		dispose();
	}

	/**
	 * Closes without copying any widget state. Values the loaders already wrote into the
	 * registration stay in it.
	 */
	@Action
	public void cancelConfigure() {
		dispose();
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		configureFolder = new JLabel();
		profileLabel = new JLabel();
		profileCombo = new JComboBox();
		workTypeLabel = new JLabel();
		licenseLabel = new JLabel();
		workTypeCombo = new JComboBox();
		licenseCombo = new JComboBox();
		specificProfileCheckBox = new JCheckBox();
		saveButton = new JButton();
		cancelButton = new JButton();
		languageCombo = new JComboBox();
		tagsTextField = new JTextField();
		tagsLabel = new JLabel();
		languageLabel = new JLabel();
		folderLabel = new JLabel();
		folderTitleLabel = new JLabel();
		recursiveCheckBox = new JCheckBox();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so a call to setVisible(true) blocks until Save, Cancel or the close box disposes
		// the dialog.
		setModal(true);
		setName(""); // NOI18N
		setResizable(false);

		configureFolder.setFont(new Font("Dialog", Font.BOLD, 24));

		// This local map shadows the static field; both are looked up for this class.
		ResourceMap resourceMap = Application.getInstance(Main.class).getContext()
				.getResourceMap(ConfigureFolderRegistrationBox.class);
		configureFolder.setText(resourceMap.getString("configureFolder.text")); // NOI18N
		configureFolder.setName("configureFolder"); // NOI18N

		profileLabel.setFont(resourceMap.getFont("profileLabel.font")); // NOI18N
		profileLabel.setText(resourceMap.getString("profileLabel.text")); // NOI18N
		profileLabel.setName("profileLabel"); // NOI18N

		profileCombo.setMinimumSize(new Dimension(80, 27));
		profileCombo.setName("profileCombo"); // NOI18N
		profileCombo.setPreferredSize(new Dimension(80, 27));
		profileCombo.setModel(profilesComboBoxModel);

		workTypeLabel.setText(resourceMap.getString("workTypeLabel.text")); // NOI18N
		workTypeLabel.setName("workTypeLabel"); // NOI18N

		licenseLabel.setText(resourceMap.getString("licenseLabel.text")); // NOI18N
		licenseLabel.setName("licenseLabel"); // NOI18N

		workTypeCombo.setName("workTypeCombo"); // NOI18N
		workTypeCombo.setModel(workTypesComboBoxModel);

		licenseCombo.setName("licenseCombo"); // NOI18N
		licenseCombo.setModel(licensesComboBoxModel);

		specificProfileCheckBox.setText(resourceMap.getString("specificProfileCheckBox.text")); // NOI18N
		specificProfileCheckBox.setName("specificProfileCheckBox"); // NOI18N
		// A ChangeListener fires on any change in the button model, such as rollover or press, not
		// only on ticking. The handler just re-applies the gating, so repeated calls do no harm.
		specificProfileCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				specificProfileCheckBoxStateChanged(evt);
			}
		});

		// Actions are looked up by the names of this class's @Action methods.
		ActionMap actionMap = Application.getInstance(Main.class).getContext()
				.getActionMap(ConfigureFolderRegistrationBox.class, this);
		saveButton.setAction(actionMap.get("saveConfigure")); // NOI18N
		// Text is set after setAction, because setAction replaces the button's text with the
		// action's own.
		saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
		saveButton.setName("saveButton"); // NOI18N

		cancelButton.setAction(actionMap.get("cancelConfigure")); // NOI18N
		cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
		cancelButton.setName("cancelButton"); // NOI18N

		languageCombo.setName("languageCombo"); // NOI18N
		languageCombo.setModel(languagesComboBoxModel);

		tagsTextField.setName("tagsTextField"); // NOI18N

		tagsLabel.setText(resourceMap.getString("tagsLabel.text")); // NOI18N
		tagsLabel.setName("tagsLabel"); // NOI18N

		languageLabel.setText(resourceMap.getString("languageLabel.text")); // NOI18N
		languageLabel.setName("languageLabel"); // NOI18N

		folderLabel.setText(resourceMap.getString("folderLabel.text")); // NOI18N
		folderLabel.setName("folderLabel"); // NOI18N

		folderTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		folderTitleLabel.setIcon(resourceMap.getIcon("folderTitleLabel.icon")); // NOI18N
		folderTitleLabel.setName("folderTitleLabel"); // NOI18N

		recursiveCheckBox.setText(resourceMap.getString("recursiveCheckBox.text")); // NOI18N
		recursiveCheckBox.setName("recursiveCheckBox"); // NOI18N

		// In GroupLayout the horizontal group sets positions and widths and the vertical group
		// sets rows; every component must appear in both.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addGap(12, 12, 12).addComponent(folderTitleLabel)
								.addGap(6, 6, 6).addComponent(configureFolder, GroupLayout.PREFERRED_SIZE, 490,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup().addGap(12, 12, 12).addComponent(profileLabel)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(profileCombo, 0, 558, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup().addGap(12, 12, 12).addComponent(recursiveCheckBox))
						.addGroup(
								layout.createSequentialGroup().addGap(12, 12, 12).addComponent(specificProfileCheckBox))
						.addGroup(layout.createSequentialGroup().addGap(12, 12, 12)
								.addComponent(workTypeLabel, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
								.addGap(6, 6, 6)
								.addComponent(workTypeCombo, 0, 631, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup().addGap(12, 12, 12)
												.addComponent(licenseLabel, GroupLayout.PREFERRED_SIZE, 72,
														GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup().addContainerGap()
												.addComponent(languageLabel)))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, 225,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(licenseCombo, 0, 631, Short.MAX_VALUE)))
						.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(tagsLabel).addGap(60, 60,
								60).addComponent(tagsTextField, GroupLayout.DEFAULT_SIZE, 631, Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 158,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup().addGap(50, 50, 50).addComponent(folderLabel,
								GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)))
				.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addGap(12, 12, 12)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(folderTitleLabel)
						.addComponent(configureFolder))
				.addGap(9, 9, 9).addComponent(folderLabel)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addGap(16, 16, 16).addComponent(profileLabel)
								.addGap(22, 22, 22).addComponent(recursiveCheckBox))
						.addGroup(layout.createSequentialGroup().addGap(11, 11, 11).addComponent(profileCombo,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addGap(6, 6, 6).addComponent(specificProfileCheckBox)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addGap(16, 16, 16).addComponent(workTypeLabel))
						.addGroup(layout.createSequentialGroup().addGap(11, 11, 11).addComponent(workTypeCombo,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addGap(11, 11, 11).addComponent(licenseLabel))
						.addGroup(layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(licenseCombo,
										GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(languageLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(tagsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tagsLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(saveButton)
						.addComponent(cancelButton))
				.addContainerGap(17, Short.MAX_VALUE)));

		// Sizes the non-resizable dialog to the layout's preferred size.
		pack();
	}// GEN-END:initComponents

	/**
	 * Ignores events until a registration is set, so changes fired while setFolderRegistration
	 * fills the widgets do not gate the inputs early.
	 */
	private void specificProfileCheckBoxStateChanged(ChangeEvent evt) {// GEN-FIRST:event_specificProfileCheckBoxStateChanged
		if (folderRegistration != null) {
			activateSpecificProfile(specificProfileCheckBox.isSelected());
		}
	}// GEN-LAST:event_specificProfileCheckBoxStateChanged

}
