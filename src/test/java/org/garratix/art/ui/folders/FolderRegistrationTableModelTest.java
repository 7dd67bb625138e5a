/*
 * Checks that FolderRegistrationTableModel keeps its rows, each file's index and the events it
 * fires in step with the folder's list of files, by recording every TableModelEvent as type, first
 * row and column.
 */
package org.garratix.art.ui.folders;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.RegistrationState;
import org.junit.Test;

/**
 * The rows of a folder's table follow its files as they are added and removed.
 */
public class FolderRegistrationTableModelTest {

	@Test
	public void rowsKeepTheirIndexesWhenOneIsRemoved() {
		FolderRegistration folder = new FolderRegistration("/folder");
		FolderRegistrationTableModel model = new FolderRegistrationTableModel(folder, null);
		final List<String> events = new ArrayList<String>();
		model.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + ":" + e.getColumn()));
		// These four additions fire events 0 to 3, so the removal of b that follows is event 4.
		for (String name : new String[] { "a", "b", "c", "d" }) {
			folder.addFileRegistration("/folder/" + name);
		}
		folder.removeFileRegistration("/folder/b");

		assertEquals(3, model.getRowCount());
		// After b goes, c and d move up a row, and each file's own index must follow: a, c and d
		// hold indexes 0, 1 and 2.
		for (int row = 0; row < 3; row++) {
			FileRegistration file = (FileRegistration) model.getValueAt(row, 0);
			assertEquals("/folder/" + "acd".charAt(row), file.getFile());
			assertEquals(row, file.getIndex());
		}
		// The deletion is reported at b's old row 1 across all columns.
		assertEquals(TableModelEvent.DELETE + ":1:" + TableModelEvent.ALL_COLUMNS, events.get(4));

		((FileRegistration) model.getValueAt(2, 0)).setState(RegistrationState.CHECKING);
		// A state change on row 2 (d) fires an UPDATE for that row and column 1 only.
		assertEquals(TableModelEvent.UPDATE + ":2:1", events.get(5));
	}
}
