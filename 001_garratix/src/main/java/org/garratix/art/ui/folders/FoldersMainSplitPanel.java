package org.garratix.art.ui.folders;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.garratix.art.ARTService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.model.FolderRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSplitPane that put the folder list panel and the folder registration panel
 *
 */
@SuppressWarnings("serial")
public class FoldersMainSplitPanel extends JSplitPane {

    private final static Logger log = LoggerFactory.getLogger(FoldersMainSplitPanel.class);
    private FolderListPanel folderList;
    private JPanel folderRegistrations;
    private CardLayout cardLayout;
    /** Key = folder path. Value = FolderRegistrationPanel */
    private Map<String, FolderRegistrationPanel> folderPanels = new HashMap<String, FolderRegistrationPanel>();

    public FoldersMainSplitPanel() {
        super();
        setLeftComponent(folderList = new FolderListPanel());
        folderRegistrations = new JPanel();
        folderRegistrations.setLayout(cardLayout = new CardLayout());
        setRightComponent(folderRegistrations);
        setContinuousLayout(true);
        folderList.getFolderList().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Acts only once the selection settles; a cleared selection (-1) keeps the current
                // card.
                if (!e.getValueIsAdjusting() && !e.getValueIsAdjusting()) {
                    int selectedIndex = folderList.getFolderList().getSelectedIndex();
                    if (selectedIndex != -1) {
                        showFolder(selectedIndex);
                    }
                }
            }
        });
        folderList.getFolderListModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                log.debug("Added folder panels");
                int index1 = e.getIndex1();
                FolderListModel folderListModel = folderList.getFolderListModel();
                // The range is inclusive, and each added folder gets its own panel.
                for (int i = e.getIndex0(); i <= index1; i++) {
                    FolderRegistration folderRegistration = (FolderRegistration) folderListModel.get(i);
                    FolderRegistrationPanel folderRegistrationPanel = new FolderRegistrationPanel();
                    // Has to come before setProfiles, which reads the panel's folder registration.
                    folderRegistrationPanel.setFolderRegistration(folderRegistration);
                    try {
                        // If fetching profiles fails, the error is logged and the panel is still
                        // added, with a disabled, empty combo.
                        folderRegistrationPanel.setProfiles(ARTService.getInstance().getProfiles());
                    } catch (Exception ex) {
                        log.error("on folderRegistrationPanel.setProfiles", ex);
                    }
                    String folder = folderRegistration.getFile();
                    // The card is named by path so that showFolder can find it.
                    folderRegistrations.add(folderRegistrationPanel, folder);
                    folderRegistrations.validate();
                    folderPanels.put(folder, folderRegistrationPanel);
                }
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                log.debug("Removing folder panels i0={} i1={}", e.getIndex0(), e.getIndex1());
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }
        });
        // Removal is handled here, not in intervalRemoved: the event's old value is the index and
        // its new value is the registration.
        folderList.addPropertyChangeListener("del.folderregistration", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                log.debug("Removing folder index={} folder={}", e.getOldValue(), e.getNewValue());
                FolderRegistration folderRegistration = (FolderRegistration) e.getNewValue();
                // Monitoring stops, then the panel leaves the map, the container and the card
                // layout.
                FolderRegistrationService.getInstance().removeFolder(folderRegistration);
                FolderRegistrationPanel panel = folderPanels.remove(folderRegistration.getFile());
                folderRegistrations.remove(panel);
                cardLayout.removeLayoutComponent(panel);
            }
        });
    }

    private void showFolder(int index) {
        FolderRegistration folderRegistration = folderList.getFolderListModel().getFolderRegistration(index);
        cardLayout.show(folderRegistrations, folderRegistration.getFile());
        folderRegistrations.validate();
    }
}
