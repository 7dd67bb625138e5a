package org.garratix.io.monitor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File I/O helpers.
 * 
 */
public final class FileUtil {
    
    private final static Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Returns true when no exclusive lock could be taken, either because another holder has it or
     * because opening or locking failed. A lock that was acquired is released at once, so the
     * check leaves no lock behind.
     */
    public static boolean hasLock(File f) {
        boolean lock = false;
        RandomAccessFile raf = null;
        try {
            try {
                FileLock fl = null;
                try {
                    raf = new RandomAccessFile(f, "rw");
                    fl = raf.getChannel().tryLock();
                } catch (Exception e) {
                }
                // A null lock here covers both a held lock and a swallowed open or lock failure.
                if (fl != null) {
                    fl.release();
                } else {
                    lock = true;
                }
            } catch (Exception ex) {
                log.error("checking lock on " + f, ex);
            }
        } finally {
            // Closing also closes the channel. Close errors are ignored so they cannot change the
            // result.
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
        return lock;
    }
    
    /**
     * A null path gives false. The folder must exist, be a directory and be writable.
     */
    public static boolean availableFolder(String path) {
        if (path == null) {
            return false;
        }
        File folder = new File(path);
        return folder.exists() && folder.isDirectory() && folder.canWrite();
    }
    
    public static File createFolderOrFail(String parentPath, String name) {
        File folder = new File(parentPath, name);
        if (!folder.exists()) {
            log.debug("Creating folder at {}", folder);
            // The mkdirs result is only logged; success is judged by exists() afterwards, so a
            // folder created concurrently by another process still counts.
            boolean created = folder.mkdirs();
            log.debug("Folder at {} created {}", folder, created);
            if (!folder.exists()) {
                throw new RuntimeException("Unable to create folder at " + folder);
            }
            log.debug("Created default storage folder at {}", folder);
        }
        // An existing path is returned unchanged, even if it is not a directory.
        return folder;
    }
    
}
