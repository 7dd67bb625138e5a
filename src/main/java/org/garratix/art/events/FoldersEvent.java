/*
 * Event payload holding a collection of FolderRegistration objects; the reference is kept as
 * given, so later changes to it show through.
 */
package org.garratix.art.events;

import java.util.Collection;

import org.garratix.art.model.FolderRegistration;

public class FoldersEvent {
    private Collection<FolderRegistration> folders;

    public FoldersEvent(Collection<FolderRegistration> folders) {
        this.folders = folders;
    }

    public Collection<FolderRegistration> getFolders() {
        return folders;
    }
}
