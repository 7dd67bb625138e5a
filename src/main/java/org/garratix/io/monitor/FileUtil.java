/*
 * Helpers for the file monitor: a probe that reports whether a file can be exclusively locked
 * right now, a check that a path is an existing writable directory, and creation of a subfolder
 * that throws if it still does not exist afterwards.
 */
package org.garratix.io.monitor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtil {

  private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

  /**
   * Returns true when no lock could be taken, either because tryLock returned null (another
   * process holds it) or because opening in "rw" mode or locking threw. For example, a file the
   * process cannot open for writing reports true. A lock that is acquired is released at once, so
   * the probe leaves the file unlocked.
   */
  public static boolean hasLock(File file) {
    boolean hasLock = false;
    RandomAccessFile raf = null;
    try {
      FileLock lock = null;
      try {
        raf = new RandomAccessFile(file, "rw");
        lock = raf.getChannel().tryLock();
      } catch (Exception ignore) {
      }
      if (lock != null) {
        lock.release();
      } else {
        hasLock = true;
      }
    } catch (Exception ex) {
      log.error("checking lock on " + file, ex);
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (Exception ignore) {
        }
      }
    }
    return hasLock;
  }

  public static boolean availableFolder(String path) {
    if (path == null) {
      return false;
    }
    File folder = new File(path);
    return folder.exists() && folder.isDirectory() && folder.canWrite();
  }

  /**
   * An existing folder is returned without checks. The result of mkdirs is only logged, and the
   * exists check afterwards decides success, so a folder made concurrently by someone else still
   * counts.
   */
  public static File createFolderOrFail(String path, String folderName) {
    File folder = new File(path, folderName);
    if (!folder.exists()) {
      log.debug("Creating folder at {}", folder);
      boolean created = folder.mkdirs();
      log.debug("Folder at {} created {}", folder, created);
      if (!folder.exists()) {
        throw new RuntimeException("Unable to create folder at " + folder);
      }
      log.debug("Created default storage folder at {}", folder);
    }
    return folder;
  }

}
