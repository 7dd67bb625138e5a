/*
 * Polls a set of target paths on a background timer and reports added, changed and deleted files
 * to registered listeners. Each run copies the targets, walks each one through checkTarget,
 * filters files with acceptFile and classifies them with checkFileChange. Then it drops every
 * stored file that no longer exists, reporting each as DELETED. Subclasses own the per-file state
 * through getWatchedFiles, loadWatchedFile and saveWatchedFile. Call start only after targets and
 * listeners are set up, since scanning begins after getDelay.
 */
package org.garratix.io.monitor;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.garratix.art.model.FolderRegistration;
import org.garratix.util.OS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileWatcher extends TimerTask {

  private final Logger log = LoggerFactory.getLogger(FileWatcher.class);

  private static final long DEFAULT_DELAY = 1000; // 1 second
  private static final long DEFAULT_PERIOD = 5000; // 5 seconds

  /**
   * The true argument makes the timer thread a daemon, so a running watcher does not keep the JVM
   * alive.
   */
  private Timer timer = new Timer(true);
  /**
   * Key is the target path and value is its recursive flag. Adding the same path again replaces
   * the flag. Targets are scanned in insertion order, from a copy, so they may change while a
   * scan runs.
   */
  private Map<String, Boolean> targets = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
  private LinkedList<FileChangeListener> listeners = new LinkedList<FileChangeListener>();

  private long delay;
  private long period;
  private boolean active;
  private boolean recursive;

  
  /**
   * Zero or negative values fall back to the defaults, so an unset delay gives 1000 ms and an
   * unset period gives 5000 ms.
   */
  public long getDelay() {
    return delay <= 0 ? DEFAULT_DELAY : delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public long getPeriod() {
    return period <= 0 ? DEFAULT_PERIOD : period;
  }

  public void setPeriod(int period) {
    this.period = period;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public boolean isActive() {
    return active;
  }

  /**
   * The active flag keeps a second start from scheduling this task again while it is already
   * running.
   */
  public synchronized void start() {
    if (!active) {
      timer.schedule(this, getDelay(), getPeriod());
      active = true;
    }
  }

  public synchronized void stop() {
    timer.cancel();
    active = false;
  }

  public void addTarget(FolderRegistration folderRegistration) {
    if (folderRegistration == null) {
      throw new IllegalArgumentException("null target");
    }
    log.info("Added target to watch {}", folderRegistration.getFile());
    targets.put(folderRegistration.getFile(), folderRegistration.isRecursive());
  }

  public void removeTarget(File target) {
    removeTarget(target.getAbsolutePath());
  }

  public void removeTarget(String target) {
    if (target == null) {
      throw new IllegalArgumentException("null target");
    }
    if (targets.containsKey(target)) {
      targets.remove(target);
      log.info("Removed watched target {}", target);
    } else {
      log.warn("Remove unwatched target {}", target);
    }
  }
  
  public void addFileChangeListener(FileChangeListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public boolean removeFileChangeListener(FileChangeListener listener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener);
      return true;
    }
    return false;
  }

  @Override
  public void run() {
    // The copy is made while holding the map's own lock, because iterating a synchronizedMap needs
    // that lock. Targets added or removed during the walk apply from the next run.
    Map<String, Boolean> scanned;
    synchronized (targets) {
      scanned = new LinkedHashMap<String, Boolean>(targets);
    }
    for (Map.Entry<String, Boolean> target : scanned.entrySet()) {
      checkTarget(target.getKey(), target.getValue(), true);
    }
    // Check deleted files
    Set<File> watchedFiles = getWatchedFiles();
    Iterator<File> iterator = watchedFiles.iterator();
    File watched = null;
    while (iterator.hasNext()) {
      watched = iterator.next();
      if (!watched.exists()) {
        notifyFileChanged(FileChangeType.DELETED, watched.getAbsolutePath());
        iterator.remove();
      }
    }
  }

  /**
   * A primary folder is always listed, but its children are checked with primaryFolder false, so
   * subfolders are entered only when the recursive flag is set. For example, for a non-recursive
   * target /a, the file /a/x.txt is checked but /a/b/y.txt is not. A path that is neither a
   * directory nor accepted by acceptFile is ignored silently.
   */
  private void checkTarget(String target, boolean recurseFolder, boolean primaryFolder) {
    log.debug("Checking target {}", target);
    File file = new File(target);
    if (file.isDirectory()) {
      // check folder if primary or if folders are watched recursively
      // A folder that can't be listed is skipped for this pass
      if (primaryFolder || recurseFolder) {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
          checkTarget(child.getAbsolutePath(), recurseFolder, false);
        }
      }
    } else if (acceptFile(file)) {
      FileChangeType changeType = checkFileChange(file);
      if (changeType != FileChangeType.UNCHANGED) {
        notifyFileChanged(changeType, target);
      }
    }
  }

  protected abstract Set<File> getWatchedFiles();

  protected abstract WatchedFileEntry loadWatchedFile(File file);

  protected abstract void saveWatchedFile(File file, WatchedFileEntry fileEntry);

  /**
   * The checks run from cheapest to costliest. The lock probe is last because it opens the file
   * read-write. A locked file is skipped for this pass and retried on the next one, which holds
   * back files that are still being written.
   */
  protected boolean acceptFile(File file) {
    if (file == null)
      return false;
    if (!file.isFile()) {
      log.warn("File {} is not a regular file", file);
      return false;
    }
    if (!file.canRead()) {
      log.warn("File {} rejected: can not read", file);
      return false;
    }
    if (file.isHidden()) {
      log.debug("File {} rejected: hidden", file);
      return false;
    }
    if (OS.isUnix() && file.getName().trim().endsWith("~")) {
      log.debug("File {} rejected: backup", file);
      return false;
    }
    // Check file lock
    if (FileUtil.hasLock(file)) {
      log.debug("File {} rejected: locked", file);
      return false;
    }
    return true;
  }

  /**
   * An unknown file is recorded and saved at once and reported as ADDED. A known file is reported
   * CHANGED when isModified says so, and its entry is then refreshed with update. Only new entries
   * go through saveWatchedFile.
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
      return FileChangeType.ADDED;
    } else {
      if (fileEntry.isModified(file)) {
        log.debug("file last modified {} now {}", fileEntry.getLastModified(), fileLastModified);
        log.debug("file last size {} now {}", fileEntry.getSize(), file.length());
        changeType = FileChangeType.CHANGED;
      }
      fileEntry.update(file);
      return changeType;
    }
  }

  /**
   * Each listener is called in its own try block that catches Throwable. One failing listener
   * therefore neither stops the rest nor lets an exception leave the timer task.
   */
  private void notifyFileChanged(FileChangeType changeType, String file) {
    for (FileChangeListener listener : listeners) {
      try {
        listener.onFileChange(changeType, file);
      } catch (Throwable t) {
        log.error("Notifying listener", t);
      }
    }
  }

}
