/*
 * Mirrors registered folders in a Swing list model and keeps the database in step, updating the
 * list first and then the shared database service.
 */
package org.garratix.art.ui.folders;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;

import org.garratix.art.ArtDBService;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.ui.Main;

/**
 * Keeps track of the registered folders data model
 */
public class FolderListModel extends DefaultListModel {
	public void addFolderRegistration(File folder) throws IOException {
		// Turns the folder into a registration, which can throw IOException, then applies the same
		// duplicate check.
		addFolderRegistration(FolderRegistration.createFrom(folder));
	}
	
	public void addFolderRegistration(FolderRegistration folderRegistration) {
		// Duplicates, judged by equals, only raise a warning and change neither list nor database.
		if (contains(folderRegistration)) {
			Main.getApplication().showWarn("warn.path.exists"); //$NON-NLS-1$
		} else {
			addElement(folderRegistration);
			ArtDBService.getInstance().addFolderRegistration(folderRegistration);
		}
	}
	
	public void removeFolderRegistration(int index) {
    	FolderRegistration folderRegistration = getFolderRegistration(index);
		// Removes the first element equal to the one at the index.
		removeElement(folderRegistration);
		ArtDBService.getInstance().removeFolderRegistration(folderRegistration);
	}
	
	public FolderRegistration getFolderRegistration(int index) {
		return (FolderRegistration)get(index);
	}
}
