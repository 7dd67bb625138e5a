/*
 * Event payload carrying a single folder as a File.
 */
package org.garratix.art.events;

import java.io.File;

public class FolderEvent {
    private File folder;

    public FolderEvent(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }
}
