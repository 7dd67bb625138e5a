package org.garratix.art;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.garratix.io.monitor.FileWatcher;
import org.garratix.io.monitor.WatchedFileEntry;

/**
 * FileWatcher that keeps the entry of each watched file in memory, so every file is new again
 * after a restart.
 */
public class MemoryFileWatcher extends FileWatcher {

	private final Map<File, WatchedFileEntry> watchedFiles = new HashMap<File, WatchedFileEntry>();

	/**
	 * The live set: removing through its iterator forgets the file.
	 */
	@Override
	protected Set<File> getWatchedFiles() {
		return watchedFiles.keySet();
	}

	@Override
	protected WatchedFileEntry loadWatchedFile(File file) {
		return watchedFiles.get(file);
	}

	@Override
	protected void saveWatchedFile(File file, WatchedFileEntry fileEntry) {
		watchedFiles.put(file, fileEntry);
	}
}
