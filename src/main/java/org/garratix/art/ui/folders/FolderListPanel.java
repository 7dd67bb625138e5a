/*
 * Shows the registered folders in a single-selection list and keeps it in step with event-bus
 * events. A FolderEvent carrying a folder adds it to the model. A FolderEvent with no folder
 * removes the selected row: it cancels that row's registrations through FolderRegistrationService
 * and fires REMOVED_FOLDER_REGISTRATION to property listeners. A FoldersEvent replaces the whole
 * list and selects the first row, and a FolderMonitorEvent only repaints so the icons show the
 * current monitored flags. Both the model listener and the selection listener set the
 * application's "removeFolder" action enabled whenever a row is selected.
 */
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
import javax.swing.ListSelectionModel;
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

public class FolderListPanel extends JPanel
{

	private static final Logger log = LoggerFactory.getLogger(FolderListPanel.class);

	/**
	 * Property name fired by removeFolder: the old value is the removed row index and the new
	 * value is the removed registration.
	 */
	public static final String REMOVED_FOLDER_REGISTRATION = "del.folderregistration";

	private FolderListModel folderListModel;


	/**
	 * Named-property listeners are kept here rather than in the JComponent support, because the
	 * two overrides below route add and remove calls to this object, which is the one removeFolder
	 * fires through.
	 */
	protected transient PropertyChangeSupport changeSupport;


	public FolderListPanel()
	{
		initComponents();

		changeSupport = new PropertyChangeSupport(this);

		folderListModel = new FolderListModel();

		// Any model change enables the remove action only while a row is selected, as the
		// selection listener does.
		folderListModel.addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e)
			{
				setFolderRemoveActionEnabled(folderList.getSelectedIndex()!=-1);
			}

			public void intervalRemoved(ListDataEvent e)
			{
				setFolderRemoveActionEnabled(folderList.getSelectedIndex()!=-1);
			}

			public void contentsChanged(ListDataEvent e)
			{
				setFolderRemoveActionEnabled(folderList.getSelectedIndex()!=-1);
			}
		});
		
		folderList.setModel(folderListModel);
		folderList.setCellRenderer(new FolderRenderer());
		folderList.addListSelectionListener(new FolderListSelectionListener());
		
		// Registers the @EventSubscriber methods with the EventBus; it is done last so that no
		// event arrives before the model, renderer and listeners are wired to the list.
		AnnotationProcessor.process(this);
	}

	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(property, listener);
	}

	@Override
	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(property, listener);
	}
	
	private class FolderListSelectionListener implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// Acts only on the final selection, so the action is not toggled repeatedly while the
			// user drags across rows.
			if(!e.getValueIsAdjusting())
			{
				setFolderRemoveActionEnabled(folderList.getSelectedIndex()!=-1);
			}
		}
	}

	private class FolderRenderer extends DefaultListCellRenderer
	{
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Each row shows only the folder's file name, with an icon for its monitored flag and
			// the full path as tooltip; canonical resolution can throw IOException, in which case
			// the absolute path is shown instead.
			FolderRegistration folderRegistration = (FolderRegistration)value;			
			File file = folderRegistration.getFileObject();
			JLabel view = (JLabel)super.getListCellRendererComponent(list, file.getName(), index, isSelected, cellHasFocus);
			view.setIcon(FolderRegistrationPanel.getFolderMonitorStateIcon(folderRegistration.isMonitored()));
			try
			{
				view.setToolTipText(file.getCanonicalPath());
			}
			catch(IOException ex)
			{
				view.setToolTipText(file.getAbsolutePath());				
			}
			return view;
		}
	}

	
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollablePanel = new JScrollPane();
        folderList = new JList<FolderRegistration>();

        //======== this ========
        setName("folderListPanel");

        //======== scrollablePanel ========
        scrollablePanel.setName("scrollablePanel");

        //---- folderList ----
        folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        folderList.setDoubleBuffered(true);
        folderList.setDragEnabled(true);
        folderList.setName("folderList");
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
    }// </editor-fold>//GEN-END:initComponents

	public FolderListModel getFolderListModel()
	{
		return folderListModel;
	}

	/**
	 * Package-private so other classes in this package can reach the list component directly.
	 */
	JList getFolderList()
	{
		return folderList;
	}


	@EventSubscriber(eventClass=FolderEvent.class)
	public void onFolderEvent(FolderEvent e)
	{
		// A null folder is the signal to remove the currently selected row, not a folder to add.
		if(e.getFolder()==null)
		{
			removeFolder();
		}
		else
		{
			try
			{
				folderListModel.addFolderRegistration(e.getFolder());
			}
			catch(IOException ex)
			{
				log.error("Adding folder " + e.getFolder(), ex);
				// The failure is logged and shown to the user under the "error.unexpected" key
				// with the exception text.
				Main.getApplication().showError("error.unexpected", ex.toString());
			}
		}
	}

	@EventSubscriber(eventClass=FoldersEvent.class)
	public void onFoldersEvent(FoldersEvent e)
	{		
		// Clearing first makes the event a full replacement of the list rather than an append.
		folderListModel.clear();
		for(FolderRegistration folderRegistration : e.getFolders())
		{
			folderListModel.addElement(folderRegistration);
		}
		// Selecting row 0 of a non-empty list fires the selection listener, which enables the
		// remove action; an empty list leaves nothing selected.
		if(folderListModel.getSize()>0)
		{
			folderList.setSelectedIndex(0);
		}

	}

	@EventSubscriber(eventClass=FolderMonitorEvent.class)
	public void onFolderMonitorEvent(FolderMonitorEvent e)
	{
		// Repainting is enough because the renderer reads isMonitored afresh for every row.
		folderList.repaint();
	}
	
	
	

	private void removeFolder()
	{
		// With no selection (-1) nothing is cancelled or removed and only a warning is logged.
		int selectedIndex = folderList.getSelectedIndex();

		if(selectedIndex!=-1)
		{
			// Removing the folder stops its analysis
			FolderRegistration selected = folderListModel.getFolderRegistration(selectedIndex);
			FolderRegistrationService.getInstance().cancelRegistrations(selected);
		
			folderListModel.removeFolderRegistration(selectedIndex);
			
			// The old value is a boxed int and the new value a registration, so they never compare
			// equal and the event is always delivered.
			changeSupport.firePropertyChange(REMOVED_FOLDER_REGISTRATION, selectedIndex, selected);
		}
		else
		{
			log.warn("No folder selected for deletion");
		}		
	}		

	private void setFolderRemoveActionEnabled(boolean enabled)
	{
		// The action name must match the "removeFolder" action the application registers for the
		// main window.
		AppUtils.setActionEnabled(Main.getApplication(), "removeFolder", enabled);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JList<FolderRegistration> folderList;
    private JScrollPane scrollablePanel;
    // End of variables declaration//GEN-END:variables

}
