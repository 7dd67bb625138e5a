package org.garratix.io.monitor;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.garratix.util.OS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timer based file watcher that invokes listeners when changes are detected.
 * 
 */
public abstract class FileWatcher extends TimerTask {

    private final Logger log = LoggerFactory.getLogger(FileWatcher.class);
    private static final long DEFAULT_DELAY = 1000L;
    private static final long DEFAULT_PERIOD = 5000L;
    
    /**
     * A daemon timer, so a running watcher does not keep the JVM alive.
     */
    private Timer timer = new Timer(true);
    /**
     * Insertion order is kept and duplicates are ignored, so targets are checked in the order they
     * were added.
     */
    private Set<String> targets = new LinkedHashSet<String>();
    private LinkedList<FileChangeListener> listeners = new LinkedList<FileChangeListener>();
    private long delay;
    private long period;
    private boolean active;
    private boolean recursive;
    
    /**
     * Initial delay in milliseconds.
     * 
     * @return timer delay in milliseconds
     */
    public long getDelay() {
        // A non-positive value falls back to the default, e.g. setDelay(0) gives 1000 ms.
        return delay <= 0 ? DEFAULT_DELAY : delay;
    }
    
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Period in milliseconds to launch the check task.
     * 
     * @return timer period in milliseconds
     */
    public long getPeriod() {
        // A non-positive value falls back to the default, e.g. setPeriod(-1) gives 5000 ms.
        return period <= 0 ? DEFAULT_PERIOD : period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Whether to watch folder content recursively.
     * 
     * @return watch recursively
     */
    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * Whether is active.
     * 
     * @return true or false
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Guarded by active so the task is scheduled at most once; a TimerTask cannot be scheduled
     * twice.
     */
    public synchronized void start() {
        if (!active) {
            timer.schedule(this, getDelay(), getPeriod());
            active = true;
        }
    }

    /**
     * A cancelled Timer rejects new tasks, so start() after stop() throws IllegalStateException.
     */
    public synchronized void stop() {
        timer.cancel();
        active = false;
    }
    
    public void addTarget(File target) {
        addTarget(target.getAbsolutePath());
    }

    public void addTarget(String target) {
        if (target == null) {
            throw new IllegalArgumentException("null target");
        }
        log.info("Added target to watch {}", target);
        targets.add(target);
    }

    public void removeTarget(File target) {
        removeTarget(target.getAbsolutePath());
    }

    public void removeTarget(String target) {
        if (target == null) {
            throw new IllegalArgumentException("null target");
        }
        if (targets.remove(target)) {
            log.info("Removed watched target {}", target);
        } else {
            log.warn("Remove unwatched target {}", target);
        }
    }
    
    /**
     * Duplicates, by equals, are ignored, so each listener is notified once per change.
     */
    public void addFileChangeListener(FileChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public boolean removeFileChangeListener(FileChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Top-level targets are always checked with recurse=true, so a folder target lists its direct
     * children. Deeper levels are only visited when isRecursive() is true.
     */
    public void run() {
        for (String target : targets) {
            checkTarget(target, true);
        }
        Set<File> watchedFiles = getWatchedFiles();
        Iterator<File> iter = watchedFiles.iterator();
        File watched = null;
        while (iter.hasNext()) {
            watched = iter.next();
            // Files gone from disk are reported DELETED once and dropped through the iterator, so
            // they are not reported again on the next run.
            if (!watched.exists()) {
                notifyFileChanged(FileChangeType.DELETED, watched.getAbsolutePath());
                iter.remove();
            }
        }
    }

    private void checkTarget(String target, boolean recurse) {
        log.debug("Checking target {}", target);
        File file = new File(target);
        if (file.isDirectory()) {
            if (recurse) {
                for (File child : file.listFiles()) {
                    checkTarget(child.getAbsolutePath(), isRecursive());
                }
            }
        } else {
            if (acceptFile(file)) {
                FileChangeType changeType = checkFileChange(file);
                if (changeType != FileChangeType.UNCHANGED) {
                    notifyFileChanged(changeType, target);
                }
            }
        }
    }
    
    protected abstract Set<File> getWatchedFiles();
    
    protected abstract WatchedFileEntry loadWatchedFile(File file);

    protected abstract void saveWatchedFile(File file, WatchedFileEntry entry);

    /**
     * Checks run from cheapest to costliest. The lock test is last because it opens the file.
     */
    protected boolean acceptFile(File file) {
        if (file == null) {
            return false;
        } else if (!file.isFile()) {
            log.warn("File {} is not a regular file", file);
            return false;
        } else if (!file.canRead()) {
            log.warn("File {} rejected: can not read", file);
            return false;
        } else if (file.isHidden()) {
            log.debug("File {} rejected: hidden", file);
            return false;
        } else if (OS.isUnix() && file.getName().trim().endsWith("~")) {
            log.debug("File {} rejected: backup", file);
            return false;
        } else if (FileUtil.hasLock(file)) {
            log.debug("File {} rejected: locked", file);
            return false;
        }
        return true;
    }

    /**
     * A file without a stored entry is ADDED and gets a new saved entry stamped with touch(). A
     * known file is CHANGED when its timestamp or size differs. The entry is updated in place and
     * not passed to saveWatchedFile here.
     */
    protected FileChangeType checkFileChange(File file) {
        long fileLastModified = file.lastModified();
        FileChangeType changeType = FileChangeType.UNCHANGED;
        WatchedFileEntry fileEntry = loadWatchedFile(file);
        if (fileEntry == null) {
            fileEntry = new WatchedFileEntry();
            fileEntry.update(file);
            fileEntry.touch();
            saveWatchedFile(file, fileEntry);
            log.debug("New file {}", file);
            changeType = FileChangeType.ADDED;
        } else {
            if (fileEntry.isModified(file)) {
                log.debug("file last modified {} now {}", fileEntry.getLastModified(), fileLastModified);
                log.debug("file last size {} now {}", fileEntry.getSize(), file.length());
                changeType = FileChangeType.CHANGED;
            }
            fileEntry.update(file);
        }
        return changeType;
    }
    
    /**
     * Throwable is caught per listener so one failing listener cannot stop the others or the timer
     * task.
     */
    private void notifyFileChanged(FileChangeType changeType, String file) {
        for (FileChangeListener listener : listeners) {
            try {
                listener.onFileChange(changeType, file);
            } catch (Throwable t) {
                log.error("Notifiying listener", t);
            }
        }
    }

}
