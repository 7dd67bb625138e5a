/*
 * Callback receiving the kind of change and the affected file path.
 */
package org.garratix.io.monitor;

/**
 * File watcher notification.
 * 
 */
public interface FileChangeListener {
    
    public abstract void onFileChange(FileChangeType type, String filepath);

}
