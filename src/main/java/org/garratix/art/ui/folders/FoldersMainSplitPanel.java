/*
 * Splits the folders screen into a folder list on the left and a card panel on the right that
 * holds one registration panel per folder. Each panel is keyed by the folder's getFile string,
 * used both as its card name and as its key in folderPanels. Folders added to the list model get a
 * new panel. Selecting a list entry shows the card with that folder's key. A removal event from
 * the list panel unregisters the folder with the service and takes its panel out of the map, the
 * container and the layout.
 */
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

import org.garratix.art.FolderRegistrationService;
import org.garratix.art.model.FolderRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FoldersMainSplitPanel extends JSplitPane {
    private static final Logger log = LoggerFactory
            .getLogger(FoldersMainSplitPanel.class);

    private FolderListPanel folderList;
    private JPanel folderRegistrations;
    private CardLayout cardLayout;
    /**
     * Maps each folder's getFile string to its panel so removal can find the component again; a
     * second folder with the same string replaces the first entry.
     */
    private Map<String, FolderRegistrationPanel> folderPanels = new HashMap<String, FolderRegistrationPanel>();

    public FoldersMainSplitPanel() {

        setLeftComponent(folderList = new FolderListPanel());
        folderRegistrations = new JPanel();
        folderRegistrations.setLayout(cardLayout = new CardLayout());
        setRightComponent(folderRegistrations);
        setContinuousLayout(true);
        
        folderList.getFolderList().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Acts only once the selection has settled, and skips -1, which the list reports
                // when nothing is selected.
                if (!e.getValueIsAdjusting()) {
                    int selectedIndex = folderList.getFolderList().getSelectedIndex();
                    if (selectedIndex!=-1) {
                        showFolder(selectedIndex);
                    }
                }
            }});

        // Add/remove FolderRegistrationPanel
        folderList.getFolderListModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                log.debug("Added folder panels");
                int endIndex = e.getIndex1();
                FolderListModel folderListModel = folderList.getFolderListModel();
                // index0 to index1 is inclusive, so adding one folder at position 2 gives 2..2 and
                // one pass.
                for (int i = e.getIndex0(); i <= endIndex; ++i) {
                    FolderRegistration folderRegistration = (FolderRegistration) folderListModel
                            .get(i);
                    FolderRegistrationPanel folderRegistrationPanel = new FolderRegistrationPanel();
                    folderRegistrationPanel
                            .setFolderRegistration(folderRegistration);
                    String folder = folderRegistration.getFile();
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
            }});

        folderList.addPropertyChangeListener(FolderListPanel.REMOVED_FOLDER_REGISTRATION,
                new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // As the log labels them, the old value is the list index and the new value is the
                // removed FolderRegistration.
                log.debug("Removing folder index={} folder={}",
                        e.getOldValue(), e.getNewValue());
                FolderRegistration folderRegistration = (FolderRegistration) e
                        .getNewValue();
                FolderRegistrationService.getInstance().removeFolder(
                        folderRegistration);
                // Uses the same getFile key as when the panel was added; dropping it from the map,
                // the container and the layout means the card can no longer be shown.
                FolderRegistrationPanel panel = folderPanels
                        .remove(folderRegistration.getFile());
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
