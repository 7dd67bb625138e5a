/*
 * Event payload wrapping one FolderRegistration, kept by reference and returned unchanged by its
 * getter.
 */
package org.garratix.art.events;

import org.garratix.art.model.FolderRegistration;

public class FolderMonitorEvent {
    private FolderRegistration folderRegistration;

    public FolderMonitorEvent(FolderRegistration folderRegistration) {
        this.folderRegistration = folderRegistration;
    }

    public FolderRegistration getFolderRegistration() {
        return folderRegistration;
    }
}
