/*
 * Keeps a Swing table in step with one folder registration by listening to the folder for added or
 * removed files and to each added file for progress and state changes. Added files are appended
 * and told their row through setIndex. A removal deletes the row at that stored index and
 * renumbers the rows after it. Progress or state events repaint the state cell of the file's row.
 */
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

public class FolderRegistrationTableModel extends AbstractTableModel implements
        PropertyChangeListener {
    private static final Logger log = LoggerFactory
            .getLogger(FolderRegistrationTableModel.class);

    private FolderRegistration folderRegistration;
    /**
     * Rows in display order; each file's stored index must equal its position here, because
     * removal and cell updates use that index instead of searching the list.
     */
    private List<FileRegistration> fileRegistrationsList;
    private enum FileRegistrationColumn {
        FILE, STATE
    }

    private static final String COLUMN_KEY = "FileRegistrationColumn.";
    private ResourceMap resourceMap;

    public FolderRegistrationTableModel(FolderRegistration folderRegistration, ResourceMap resourceMap) {
        this.folderRegistration = folderRegistration;
        this.resourceMap = resourceMap;
        fileRegistrationsList = new ArrayList<FileRegistration>();
        folderRegistration.addPropertyChangeListener(this);
    }
    public FolderRegistration getFolderRegistration() {
        return folderRegistration;
    }
    @Override
    public int getColumnCount() {
        return FileRegistrationColumn.values().length;
    }
    @Override
    public int getRowCount() {
        return fileRegistrationsList.size();
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // Every column returns the whole FileRegistration for the row, so what each cell shows
            // is left to its renderer; a row outside the list is logged and gives null instead of
            // an exception.
            return fileRegistrationsList.get(rowIndex);
        } catch (Exception ex) {
            log.warn("Row {} not found", rowIndex);
            return null;
        }
    }

    public String getColumnName(int column) {
        FileRegistrationColumn col = FileRegistrationColumn.values()[column];
        return resourceMap.getString(COLUMN_KEY + col.name());
    }

    public boolean isCellEditable(int row, int column) {
        return FileRegistrationColumn.STATE.ordinal() == column;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (FolderRegistration.ADDED_FILE_REGISTRATION.equals(e.getPropertyName())) {
            // The new row goes at the end, so its index is the current size; with 3 rows it
            // becomes row 3.
            int rowIndex = fileRegistrationsList.size();
            FileRegistration fileRegistration = (FileRegistration) e.getNewValue();
            fileRegistration.setIndex(rowIndex);
            fileRegistrationsList.add(fileRegistration);
            fireTableRowsInserted(rowIndex, rowIndex);
            // Subscribing to the file routes its progress and state events into the last branch
            // below.
            fileRegistration.addPropertyChangeListener(this);
        } else if (FolderRegistration.REMOVED_FILE_REGISTRATION.equals(e.getPropertyName())) {
            FileRegistration fileRegistration = (FileRegistration) e.getNewValue();
            int rowIndex = fileRegistration.getIndex();
            fileRegistration.removePropertyChangeListener(this);
            synchronized (fileRegistrationsList) {
                fileRegistrationsList.remove(rowIndex);
                // reindex elements
                int maxIdx = fileRegistrationsList.size();
                // Every row after the removed one moved up by one, so its index is lowered to
                // match; removing row 1 of 4 renumbers old rows 2 and 3 to 1 and 2.
                for (int r = rowIndex; r < maxIdx; r++) {
                    FileRegistration registration = fileRegistrationsList
                            .get(r);
                    registration.setIndex(r);
                }
            }
            fireTableRowsDeleted(rowIndex, rowIndex);

        } else if (FileRegistration.PROGRESS_PROPERTY.equals(e.getPropertyName())
                || FileRegistration.STATE_PROPERTY.equals(e.getPropertyName())) {
            FileRegistration fileRegistration = (FileRegistration) e.getSource();
            int rowIndex = fileRegistration.getIndex();
            // Progress and state both show in the STATE column, so only that cell of the changed
            // row is repainted.
            fireTableCellUpdated(rowIndex, FileRegistrationColumn.STATE.ordinal());
        }
    }
}
