/*
 * Holds the last seen modification time and length of one file, plus the time it was last checked,
 * so a poller can compare the file against its earlier state.
 */
package org.garratix.io.monitor;

import java.io.File;
import java.io.Serializable;

/**
 * An entry with a watched file metadata.
 * 
 */
public class WatchedFileEntry implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private long lastModified;
    private long lastCheck;
    private long size;
    
    public void update(File file) {
        // Only the modification time and size are taken from the file; lastCheck changes only
        // through touch or its setter.
        lastModified = file.lastModified();
        size = file.length();
    }
    
    public void touch() {
        lastCheck = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isModified(File file) {
        // A change in either the timestamp or the length counts as modified, so a rewrite that
        // keeps both the same is not detected.
        return (file.lastModified() != lastModified) || (file.length() != size);
    }

}
