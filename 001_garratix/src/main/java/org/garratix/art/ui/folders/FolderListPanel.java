package org.garratix.art.ui.folders;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.events.FolderEvent;
import org.garratix.art.events.FolderMonitorEvent;
import org.garratix.art.events.FoldersEvent;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.ui.Main;
import org.garratix.swing.saf.AppUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderListPanel extends JPanel {
	private static final Logger log = LoggerFactory.getLogger(FolderListPanel.class);
	
	public static final String REMOVED_FOLDER_REGISTRATION = "del.folderregistration"; //$NON-NLS-1$
	
	// List data model
	private FolderListModel folderListModel;

	// Used to notify changes to listeners
	protected transient PropertyChangeSupport changeSupport;
	
	// User interface
    private JList folderList;
    private JScrollPane scrollablePanel;

    /**
     * initComponents must run first, because folderList has to exist before it gets its model.
     */
    public FolderListPanel() {
        initComponents();
        
        changeSupport = new PropertyChangeSupport(this);
        
        // Register data model listener
        folderListModel = new FolderListModel();
        // Any model change enables removal when the list is non-empty. The selection listener
        // below may then set it again, and whichever runs last decides.
        folderListModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				setFolderRemoveActionEnabled(folderListModel.getSize() != 0);
			}
			
			@Override
			public void intervalRemoved(ListDataEvent e) {
				setFolderRemoveActionEnabled(folderListModel.getSize() != 0);
			}
			
			@Override
			public void contentsChanged(ListDataEvent e) {
				setFolderRemoveActionEnabled(folderListModel.getSize() != 0);
			}
		});
        
        // Assign data model to list
        folderList.setModel(folderListModel);
        
        // Set list renderer
        folderList.setCellRenderer(new FolderRenderer());
        
        // Add list selection listeners
        folderList.addListSelectionListener(new FolderListSelectionListener());
        
        // Register for well known annotated events
        AnnotationProcessor.process(this);
    }
    
    /**
     * Only this named-listener form reaches changeSupport. Listeners for
     * REMOVED_FOLDER_REGISTRATION have to register this way to get its events.
     */
    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    	changeSupport.addPropertyChangeListener(property, listener);
    }
    
    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
    	changeSupport.removePropertyChangeListener(property, listener);
    }
    
    private class FolderListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Adjusting events are skipped so the action updates once, when the selection settles.
			if (!e.getValueIsAdjusting()) {
				setFolderRemoveActionEnabled(folderList.getSelectedIndex() != -1);
			}
		}
	}
    
    private class FolderRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			FolderRegistration folderRegistration = (FolderRegistration)value;
			
			File file = folderRegistration.getFileObject();
			
			// The default renderer is given only the file name. The full path goes in the tooltip.
			JLabel view = (JLabel)super.getListCellRendererComponent(list, file.getName(), index, isSelected, cellHasFocus);
			view.setIcon(FolderRegistrationPanel.getFolderMonitorStateIcon(folderRegistration.isMonitored()));
			
			// getCanonicalPath can throw, and the absolute path is the fallback.
			try {
				view.setToolTipText(file.getCanonicalPath());
			} catch (IOException ex) {
				view.setToolTipText(file.getAbsolutePath());
			}
			
			return view;
		}
    }
	
	private void initComponents() {

        scrollablePanel = new JScrollPane();
        folderList = new JList();

        setName("folderListPanel"); // NOI18N

        scrollablePanel.setName("scrollablePanel"); // NOI18N
        // 0 is single selection. removeFolder acts on one selected index.
        folderList.setSelectionMode(0);
        folderList.setDoubleBuffered(true);
        folderList.setDragEnabled(true);
        folderList.setName("folderList"); // NOI18N
        scrollablePanel.setViewportView(folderList);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollablePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollablePanel, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
        );
    }
	
	public FolderListModel getFolderListModel() {
		return folderListModel;
	}
	
	JList getFolderList() {
		return folderList;
	}
    
	// Event handlers

	@EventSubscriber(eventClass=FolderEvent.class)
	public void onFolderEvent(FolderEvent e) {
		if (e.getFolder() == null) { // A folder event without folder
			removeFolder(); // Remove currently selected folder
		} else {
			// If createFrom throws, the folder is not added and no message is shown.
			try {
				folderListModel.addFolderRegistration(e.getFolder());
			} catch (IOException ex) {
				//TODO: Handle safer
			}
		}
	}
	
	@EventSubscriber(eventClass=FoldersEvent.class)
	public void onFoldersEvent(FoldersEvent e) {
		// The bulk load uses addElement directly, so entries skip the duplicate check and are not
		// written to the database again.
		folderListModel.clear();
		
		for (FolderRegistration folderRegistration: e.getFolders()) {
			folderListModel.addElement(folderRegistration);
		}
		
		// Select first registration if any
		if (folderListModel.getSize() > 0) {
			// Selecting here fires the selection listener, which enables the remove action.
			folderList.setSelectedIndex(0);
		}
	}
	
	@EventSubscriber(eventClass=FolderMonitorEvent.class)
	public void onFolderMonitorEvent(FolderMonitorEvent e) {
		// The renderer reads isMonitored on every paint, so a repaint is enough to refresh the
		// icons.
		folderList.repaint();
	}
	
	// UI event handlers
	
	private void removeFolder() {
        int selectedIndex = folderList.getSelectedIndex();
        
        if (selectedIndex != -1) {
        	// Remove pending registrations
        	FolderRegistration selected = folderListModel.getFolderRegistration(selectedIndex);
        	// The registration is fetched and its pending work cancelled before removal, while the
        	// index is still valid.
        	FolderRegistrationService.getInstance().cancelRegistrations(selected);
        	
        	// Remove folder
        	folderListModel.removeFolderRegistration(selectedIndex);
        	
        	// Fire property change
        	changeSupport.firePropertyChange(REMOVED_FOLDER_REGISTRATION, selectedIndex, selected);
        } else {
        	log.warn("No folder selected for deletion"); //$NON-NLS-1$
        }
	}
	
	private void setFolderRemoveActionEnabled(boolean enabled) {
		AppUtils.setActionEnabled(Main.getApplication(), "removeFolder", enabled); //$NON-NLS-1$
	}
}
