/*
 * Opens a folder chooser dialog titled with the application's "chooseFolder" text and returns the
 * chosen folder, or null when the dialog is not approved. A single chooser is created on first use
 * and reused, and its title and visible parts are set again on every call.
 */
package org.garratix.swing;

import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.garratix.art.ui.Main;

public class FolderSelectorFacade {
    
    private FolderSelectorFacade.DialogType type;
    private FolderChooser folderChooser;
    
    public enum DialogType {
        DEFAULT, CUSTOM
    }
    
    public FolderSelectorFacade() {
        this(DialogType.DEFAULT);
    }
    
    public FolderSelectorFacade(FolderSelectorFacade.DialogType type) {
        this.type = type;
    }
    
    public File getFolder(File startFolder, Component parent) {
        File selectedFolder = null;
        // Because the chooser is kept between calls, the last browsed directory carries over when
        // startFolder is null.
        if (folderChooser == null) {
            folderChooser = new FolderChooser();
        }
        if (startFolder != null) {
            folderChooser.setCurrentDirectory(startFolder);
        }
        folderChooser.setDialogTitle(Main.getApplication().getI18n("chooseFolder"));
        folderChooser.setRecentListVisible(false);
        folderChooser.setNavigationFieldVisible(false);
        folderChooser.setAvailableButtons(0);
        int result = folderChooser.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            selectedFolder = folderChooser.getSelectedFolder();
        }
        return selectedFolder;
    }

}
