package org.garratix.io.monitor;

/**
 * File change type.
 * 
 */
public enum FileChangeType {

    /**
     * FileWatcher reports only ADDED, CHANGED and DELETED itself; UNCHANGED means no notification
     * is sent.
     */
    UNCHANGED, ADDED, DELETED, CHANGED, PROCESSING

}
