package org.garratix.art.ui.folders;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdesktop.application.ResourceMap;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table model of the FilesRegistration of a FolderRegistration
 * 
 * 
 */
@SuppressWarnings("serial")
public class FolderRegistrationTableModel extends AbstractTableModel implements PropertyChangeListener {
    private final static Logger log = LoggerFactory.getLogger(FolderRegistrationTableModel.class);

    private FolderRegistration folderRegistration;
    private List<FileRegistration> fileRegistrationsList;
    private enum FileRegistrationColumn {
        FILE, STATE,
    };

    private static final String COLUMN_KEY = "FileRegistrationColumn.";

    private ResourceMap resourceMap;

    /**
     * @param folderRegistration
     */
    public FolderRegistrationTableModel(FolderRegistration folderRegistration, ResourceMap resourceMap) {
        // The model listens to the folder for added and removed files, and to each file for
        // progress and state changes.
        this.folderRegistration = folderRegistration;
        this.resourceMap = resourceMap;
        fileRegistrationsList = new ArrayList<FileRegistration>();
        folderRegistration.addPropertyChangeListener(this);
    }

    /**
     * @return the folderRegistration
     */
    public FolderRegistration getFolderRegistration() {
        return folderRegistration;
    }

    @Override
    public int getColumnCount() {
        // Must match the two FileRegistrationColumn values, because getColumnName indexes values()
        // by column.
        return 2;
    }

    @Override
    public int getRowCount() {
        return fileRegistrationsList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            FileRegistration fileRegistration = fileRegistrationsList.get(rowIndex);
            return fileRegistration;
        } catch (Exception ex) {
            log.warn("Row {} not found", rowIndex);
            return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        // Header key is the prefix plus the enum name, for example column 1 gives
        // "FileRegistrationColumn.STATE".
        FileRegistrationColumn col = FileRegistrationColumn.values()[column];
        return resourceMap.getString(COLUMN_KEY + col.name());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column == 1);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("add.fileregistration".equals(e.getPropertyName())) {
            // New files are appended, and each stored index equals its list position; for example,
            // with 3 rows the new one gets index 3.
            int rowIndex = fileRegistrationsList.size();
            FileRegistration fileRegistration = (FileRegistration) e.getNewValue();
            fileRegistration.setIndex(rowIndex);
            fileRegistrationsList.add(fileRegistration);
            fireTableRowsInserted(rowIndex, rowIndex);
            // The file is listened to only after its row exists, so its progress events find the
            // row.
            fileRegistration.addPropertyChangeListener(this);
        } else if ("del.fileregistration".equals(e.getPropertyName())) {
            FileRegistration fileRegistration = (FileRegistration) e.getNewValue();
            // Removal relies on the stored index; the removed file arrives as the event's new
            // value.
            int rowIndex = fileRegistration.getIndex();
            fileRegistration.removePropertyChangeListener(this);
            synchronized (fileRegistrationsList) {
                fileRegistrationsList.remove(rowIndex);
                int maxIdx = fileRegistrationsList.size();
                // Later rows shift down by one and are renumbered. For example, removing row 1 of
                // 4 gives former rows 2 and 3 the indexes 1 and 2.
                for (int r = rowIndex; r < maxIdx; r++) {
                    FileRegistration registration = fileRegistrationsList.get(r);
                    registration.setIndex(r);
                }
            }
            fireTableRowsDeleted(rowIndex, rowIndex);

        } else if ("progress".equals(e.getPropertyName())
                || "state".equals(e.getPropertyName())) {
            // Progress and state events come from the file itself, which supplies its row index.
            FileRegistration fileRegistration = (FileRegistration) e.getSource();
            int rowIndex = fileRegistration.getIndex();
            fireTableCellUpdated(rowIndex, 2);
        }
    }
}
