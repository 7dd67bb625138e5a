/*
 * Shows one folder registration: a header with the folder path, a start/stop toggle and a
 * configure button, then a table of the folder's file registrations with name and state columns.
 * setFolderRegistration must be called before either action or getFolderRegistration, since the
 * table model is null until then. Starting validates the folder's configuration, stores the
 * monitored flag, publishes a FolderMonitorEvent, persists the registration and resubmits
 * cancelled files. Stopping or configuring returns a background task that cancels the folder's
 * registrations. The "monitorized" property is bound to the toggle's selected state through the
 * startFolder action.
 */
package org.garratix.art.ui.folders;

import com.jidesoft.icons.IconsFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.events.FolderMonitorEvent;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.Main;
import org.garratix.swing.SwingUtil;
import org.garratix.swing.saf.AppUtils;
import org.garratix.swing.saf.MsgBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderRegistrationPanel extends JPanel
{
	private final static Logger log = LoggerFactory.getLogger(FolderRegistrationPanel.class);

	private FolderRegistrationTableModel folderRegistrationTableModel;
	/**
	 * Backs the action's selectedProperty; setMonitorized fires a change so the toggle's selected
	 * state follows it.
	 */
	private boolean monitorized = false;

	/**
	 * Static, so one resource map and one pair of icons are shared by every panel and by the
	 * folder list renderer.
	 */
	private static ResourceMap resourceMap = AppUtils.getResourceMap(FolderRegistrationPanel.class);
	private static ImageIcon monitoredIcon;
	private static ImageIcon grayMonitoredIcon;


	/**
	 * Creates new form FolderRegistrationPanel
	 */
	public FolderRegistrationPanel()
	{
		initComponents();
		startStopButton.setIcon(getFolderMonitorStateIcon(false));
	    AnnotationProcessor.process(this);
	}

	/**
	 * Loads the colored icon on first use and derives a gray copy from it once; true gives the
	 * colored icon, false the gray one.
	 */
	public static ImageIcon getFolderMonitorStateIcon(boolean monitored)
	{
		if(monitoredIcon==null) monitoredIcon = resourceMap.getImageIcon("startStopButton.selectedIcon");
		if(grayMonitoredIcon==null) grayMonitoredIcon = IconsFactory.createGrayImage(monitoredIcon.getImage());
		return monitored ? monitoredIcon : grayMonitoredIcon;
	}

	public void setFolderRegistration(FolderRegistration folderRegistration)
	{
		// The header shows the folder path string as it is stored in the registration.
		folderLabel.setText(folderRegistration.getFile());

		setMonitorized(folderRegistration.isMonitored());
		
		// A new model is built on each call, so the listener below is attached to that model only.
		folderRegistrationTableModel = new FolderRegistrationTableModel(folderRegistration, resourceMap);
		fileRegistrationTable.setModel(folderRegistrationTableModel);
		
		folderRegistrationTableModel.addTableModelListener(new TableModelListener() 
        {
			int coalesceEvents = 0;
			
            public void tableChanged(TableModelEvent e) 
            {
            		// Every model change revalidates and repaints the whole table, and the refresh
            		// goes through SwingUtil.runUI instead of running directly on the thread that
            		// raised the event.
            		SwingUtil.runUI(new Runnable() {
            			public void run() {
            				fileRegistrationTable.validate();
            				fileRegistrationTable.repaint();            	            	
            			}
            		});            	
            }   
        });
				
		// Renderers and widths are set after setModel because a JTable that auto-creates columns
		// rebuilds its column model when the model is replaced, dropping earlier settings.
		TableColumnModel columnModel = fileRegistrationTable.getColumnModel();
		
		columnModel.getColumn(0).setCellRenderer(new FileRegistrationNameRenderer());
		columnModel.getColumn(0).setMinWidth(100);		
		
		columnModel.getColumn(1).setCellRenderer(new FileRegistrationStateRenderer());		
		// The state column is also editable through FileRegistrationStatusEditor.
		columnModel.getColumn(1).setCellEditor(new FileRegistrationStatusEditor());
		columnModel.getColumn(1).setMinWidth(100);
		
		// Brings FolderRegistrationService in line with the stored monitored flag of the newly
		// shown folder.
		updateMonitor();
	}



	public FolderRegistration getFolderRegistration()
	{
		return folderRegistrationTableModel.getFolderRegistration();
	}

	/**
	 * COMPONENT blocking disables the button while a returned task runs; a null return means no
	 * task and no blocking.
	 */
	@Action(block = Task.BlockingScope.COMPONENT, selectedProperty="monitorized")
	public Task startFolder()
	{
		log.debug("startFolder action");
		
		FolderRegistration folderRegistration = getFolderRegistration();
		
		// The toggle has already flipped when the action runs, so selected means the user is
		// starting; an invalid configuration refuses the start, resets the toggle and returns no
		// task.
		if(startStopButton.isSelected() && !validateConfigurationFolder(folderRegistration))
		{
			MsgBox.error(resourceMap.getString("errorConfigureFolderTitle"), resourceMap.getString("errorConfigureFolder"));
			startStopButton.setSelected(false);
			return null;
		}
		
		// The flag follows the toggle, the event lets the folder list repaint its icon, and
		// ArtDBService persists the change before the service is updated.
		folderRegistration.setMonitored(startStopButton.isSelected());
		EventBus.publish(new FolderMonitorEvent(folderRegistration));		
		ArtDBService.getInstance().addFolderRegistration(folderRegistration); // update the registration
		
		updateMonitor();
		
		if(startStopButton.isSelected())
		{
			// On start only files in the CANCELED state are resubmitted; files in any other state
			// are left as they are.
			for(FileRegistration file : folderRegistration.getFileRegistrations())
			{
				if(RegistrationState.CANCELED.equals(file.getState()))
				{
					FolderRegistrationService.getInstance().submitRegistrationTask(file);
				}
			}
			return null;
		}
		else
		{
			// Stopping hands cancellation to a background task so the UI thread does not wait for
			// it.
			return new CancelRegistrationsTask(Main.getInstance());
		}
	}
	
	/**
	 * The profile is required: it must be non-null, have a non-blank code and be among
	 * ARTService's profiles. License, language and work type are optional, but when one has a
	 * non-blank code it must be in the matching ARTService list; for example a null license
	 * passes, while a license whose code is not listed fails. Any exception counts as invalid.
	 */
	private boolean validateConfigurationFolder(FolderRegistration folderRegistration)
	{
		boolean isCorrect = true;
		try
		{
			if(folderRegistration.getProfile() == null || StringUtils.isBlank(folderRegistration.getProfile().getCode()))
			{
				isCorrect = false;
			}
			else if(!ARTService.getInstance().getProfiles().contains(folderRegistration.getProfile()))
			{
				isCorrect = false;
			}
			else if(folderRegistration.getLicense() != null && StringUtils.isNotBlank(folderRegistration.getLicense().getCode()) 
					&& !ARTService.getInstance().getLicenses().contains(folderRegistration.getLicense()))
			{
				isCorrect = false;
			}
			else if(folderRegistration.getLanguage() != null && StringUtils.isNotBlank(folderRegistration.getLanguage().getCode()) 
					&& !ARTService.getInstance().getWorkLanguages().contains(folderRegistration.getLanguage()))
			{
				isCorrect = false;
			}
			else if(folderRegistration.getWorkType() != null && StringUtils.isNotBlank(folderRegistration.getWorkType().getCode()) 
					&& !ARTService.getInstance().getWorkTypes().contains(folderRegistration.getWorkType()))
			{
				isCorrect = false;
			}
		}
		catch(Exception ex)
		{
			log.error("Error validating start folder", ex);
			isCorrect = false;
		}
		return isCorrect;
	}

	private class CancelRegistrationsTask extends Task<Object, Void>
	{
		CancelRegistrationsTask(Application app)
		{
			super(app);
		}

		@Override
		protected Object doInBackground()
		{
			// getFolderRegistration is read when the task runs, so it cancels whichever folder the
			// panel shows at that moment.
			FolderRegistrationService.getInstance().cancelRegistrations(getFolderRegistration());
			return null;
		}
		@Override
		protected void succeeded(Object result)
		{
		}
	}


	public boolean isMonitorized()
	{
		return monitorized;
	}

	/**
	 * The button text is updated before the field changes; listeners of "monitorized" are notified
	 * only when the value actually differs.
	 */
	public void setMonitorized(boolean monitorized)
	{
		updateStartStopButtonText(monitorized);

		boolean old = isMonitorized();
		this.monitorized = monitorized;
		firePropertyChange("monitorized", old, isMonitorized());
	}

	private void updateStartStopButtonText(boolean selected)
	{
		// Uses the key "startFolder.Action.text" when not selected and
		// "startFolder.Action.text.selected" when selected.
		startStopButton.setText(resourceMap.getString("startFolder.Action.text" + (selected ? ".selected" : "")));
	}
	
	/**
	 * A monitored folder is added to FolderRegistrationService and an unmonitored one removed, so
	 * the service always matches the flag.
	 */
	private void updateMonitor()
	{
		FolderRegistration folderRegistration = getFolderRegistration();
		if(folderRegistration.isMonitored())
		{
			FolderRegistrationService.getInstance().addFolder(folderRegistration);
		}
		else
		{
			FolderRegistrationService.getInstance().removeFolder(folderRegistration);
		}		
	}

	/**
	 * Only FAILED registrations get a tooltip: the error code in bold, plus the error message on a
	 * second line when it is not blank; any other state returns null, so no tooltip is shown.
	 */
	private String getFileRegistrationTableToolTipText(MouseEvent e)
	{
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = fileRegistrationTable.rowAtPoint(p);		
		FileRegistration fileRegistration = (FileRegistration)folderRegistrationTableModel.getValueAt(rowIndex, rowIndex);
		if(fileRegistration!=null)
		{
			RegistrationState state = fileRegistration.getState();
			if(state==RegistrationState.FAILED)
			{
				tip = "<html><b>"+fileRegistration.getErrorCode()+"</b>";
				if(StringUtils.isNotBlank(fileRegistration.getErrorMessage()))
				{
					tip += "<br>  "+fileRegistration.getErrorMessage();
				}
				tip += "</html>";
			}
		}
		return tip;
	}


	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this
	 * code. The content of this method is always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        folderHeaderPanel = new JPanel();
        folderLabel = new JLabel();
        startStopButton = new JToggleButton();
        folderTitleLabel = new JLabel();
        configureButton = new JButton();
        fileScrollPanel = new JScrollPane();
        // Tooltips are computed per mouse position by delegating to the panel.
        fileRegistrationTable = new JTable() {
	@Override
	public String getToolTipText(MouseEvent e)
	{
		return getFileRegistrationTableToolTipText(e);
	}
};

        setName("Form");

        //======== folderHeaderPanel ========
        folderHeaderPanel.setName("folderHeaderPanel");

        // The generated code looks up the resource map again through Main's application context
        // and uses this local copy for its labels and icons.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(org.garratix.art.ui.Main.class).getContext().getResourceMap(FolderRegistrationPanel.class);
        folderLabel.setText(resourceMap.getString("folderLabel.text"));
        folderLabel.setName("folderLabel");

        // The buttons take their behaviour from the @Action methods startFolder and
        // configureFolder of this panel.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(org.garratix.art.ui.Main.class).getContext().getActionMap(FolderRegistrationPanel.class, this);
        startStopButton.setAction(actionMap.get("startFolder"));
        startStopButton.setText(resourceMap.getString("startStopButton.text"));
        startStopButton.setName("startStopButton");
        startStopButton.setRolloverEnabled(false);
        startStopButton.setSelectedIcon(resourceMap.getIcon("startStopButton.selectedIcon"));

        folderTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        folderTitleLabel.setIcon(resourceMap.getIcon("folderTitleLabel.icon"));
        folderTitleLabel.setName("folderTitleLabel");

        configureButton.setAction(actionMap.get("configureFolder"));
        configureButton.setText(resourceMap.getString("configureButton.text"));
        configureButton.setName("configureButton");

        GroupLayout folderHeaderPanelLayout = new GroupLayout(folderHeaderPanel);
        folderHeaderPanel.setLayout(folderHeaderPanelLayout);
        folderHeaderPanelLayout.setHorizontalGroup(
            folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(folderHeaderPanelLayout.createSequentialGroup()
                    .addGap(12, 12, 12)
                    .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(folderHeaderPanelLayout.createSequentialGroup()
                            .addComponent(folderTitleLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(folderLabel, GroupLayout.DEFAULT_SIZE, 905, Short.MAX_VALUE))
                        .addGroup(folderHeaderPanelLayout.createSequentialGroup()
                            .addComponent(startStopButton, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(configureButton, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );
        folderHeaderPanelLayout.setVerticalGroup(
            folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(folderHeaderPanelLayout.createSequentialGroup()
                    .addGap(12, 12, 12)
                    .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(folderTitleLabel)
                        .addGroup(folderHeaderPanelLayout.createSequentialGroup()
                            .addGap(6, 6, 6)
                            .addComponent(folderLabel)))
                    .addGap(18, 18, 18)
                    .addGroup(folderHeaderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(startStopButton)
                        .addComponent(configureButton))
                    .addContainerGap(6, Short.MAX_VALUE))
        );

        //======== fileScrollPanel ========
        fileScrollPanel.setName("fileScrollPanel");

        //---- fileRegistrationTable ----
        fileRegistrationTable.setModel(new DefaultTableModel(
            new Object[][] {
            },
            new String[] {
    
            }
        ));
        fileRegistrationTable.setDoubleBuffered(true);
        fileRegistrationTable.setFillsViewportHeight(true);
        fileRegistrationTable.setName("fileRegistrationTable");
        fileRegistrationTable.setRowHeight(24);
        fileScrollPanel.setViewportView(fileRegistrationTable);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fileScrollPanel, GroupLayout.DEFAULT_SIZE, 967, Short.MAX_VALUE)
                .addComponent(folderHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(folderHeaderPanel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(fileScrollPanel, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

	private class FileRegistrationNameRenderer extends DefaultTableCellRenderer
	{
		/**
		 * An empty cell (null) renders as blank; otherwise only the file name is shown, not the
		 * full path.
		 */
		protected void setValue(Object value)
		{
			FileRegistration fileRegistration = (FileRegistration)value;
			if(fileRegistration!=null)
			{
				super.setValue(fileRegistration.getFileObject().getName());
			}
			else
			{
				super.setValue(null);
			}
		}
	}

	private class FileRegistrationStateRenderer extends DefaultTableCellRenderer
	{
		/**
		 * A single progress bar is reused for every cell, since a renderer only paints a cell and
		 * is then reused for the next.
		 */
		private JProgressBar progressBar;

		public FileRegistrationStateRenderer()
		{
			super();
			progressBar = new JProgressBar(JProgressBar.HORIZONTAL);			
      setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			FileRegistration fileRegistration = (FileRegistration)value;
			Component view = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Null cells keep the default empty rendering, so the state lookup below is never
			// reached for them.
			if(value==null) return view;
			RegistrationState state = fileRegistration.getState();
			// A file still REGISTERING below 100 percent shows a progress bar; at 100 percent or
			// in any other state it shows the localized text for "RegistrationState." plus the
			// state name in bold, so REGISTERING at 100 shows text.
			if(state == RegistrationState.REGISTERING && fileRegistration.getProgress()<100)
			{
				view = progressBar;
				progressBar.setValue(fileRegistration.getProgress());
				progressBar.setStringPainted(true);
			}
			else
			{
				setText(Main.getApplication().getI18n("RegistrationState."+state.name()));
				Font font = view.getFont();
				view.setFont(font.deriveFont(Font.BOLD));				
			}
			return view;
		}	
	}



	@Action(block = Task.BlockingScope.COMPONENT)
	public Task configureFolder()
	{
		log.debug("configureFolder action");

		final FolderRegistration folderRegistration = getFolderRegistration();
		// Configuring first stops monitoring: the flag is cleared, announced, persisted and pushed
		// to the service before the dialog opens.
		folderRegistration.setMonitored(false);
		EventBus.publish(new FolderMonitorEvent(folderRegistration));
		ArtDBService.getInstance().addFolderRegistration(folderRegistration); // update the registration
		updateMonitor();

		// The dialog is opened later on the event queue, so this action returns and its task
		// starts before the dialog is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {				
		        JFrame mainFrame = Main.getApplication().getMainFrame();
		        ConfigureFolderRegistrationBox configureFolder = new ConfigureFolderRegistrationBox(mainFrame, folderRegistration);
		        configureFolder.setLocationRelativeTo(mainFrame);
		        Main.getApplication().show(configureFolder);				
			}
		});

		// Resets the toggle to match the unmonitored folder.
		startStopButton.setSelected(false);

		// As with stopping, the folder's running registrations are cancelled in the background.
		return new CancelRegistrationsTask(Main.getInstance());
	}

	private class ConfigureFolderTask extends Task<Object, Void>
	{
		ConfigureFolderTask(Application app)
		{
			super(app);
		}

		@Override
		protected Object doInBackground()
		{
			return null;
		}
		
		@Override
		protected void succeeded(Object result)
		{
		}
	}

	
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton configureButton;
    private JTable fileRegistrationTable;
    private JScrollPane fileScrollPanel;
    private JPanel folderHeaderPanel;
    private JLabel folderLabel;
    private JLabel folderTitleLabel;
    private JToggleButton startStopButton;
    private JDialog configureDialog;
    // End of variables declaration//GEN-END:variables
}
