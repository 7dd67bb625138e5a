/*
 * Singleton that links watched folders to their FolderRegistration objects and turns file change
 * events into background registration tasks. addFolder and removeFolder keep two maps, one of
 * registered folder paths and one of every directory under recursive folders, and add or remove
 * the folder as a watcher target. The watcher calls onFileChange, which finds the owning folder
 * and routes to the add, change or delete handler. Those handlers create or drop child
 * FileRegistrations and cancel or submit tasks on one worker thread. start starts the watcher;
 * stop shuts down the worker and then the watcher.
 */
package org.garratix.art;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.RegistrationState;
import org.garratix.io.monitor.FileChangeListener;
import org.garratix.io.monitor.FileChangeType;
import org.garratix.io.monitor.FileWatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderRegistrationService implements FileChangeListener {
	private static final Logger log = LoggerFactory.getLogger(FolderRegistrationService.class);
	/**
	 * Created eagerly when the class loads, so the listener and the worker thread exist before any
	 * caller asks for the instance.
	 */
	private static final FolderRegistrationService instance = new FolderRegistrationService();

	/**
	 * Keyed by the registration's getFile() string, one registration per folder path.
	 */
	private Map<String, FolderRegistration> folders = new HashMap<>();
	/**
	 * Maps the recursive root and each subdirectory found under it to the owning registration;
	 * child keys come from getAbsolutePath.
	 */
	private Map<String, FolderRegistration> foldersRecursive = new HashMap<>();
	
	private FileWatcher fileWatcher = new MemoryFileWatcher();
	/**
	 * A single thread, so registration tasks run one after another in submission order.
	 */
	private ExecutorService executorService;

	private FolderRegistrationService() {
		fileWatcher.addFileChangeListener(this);
		executorService = Executors.newSingleThreadExecutor();
	}

	public static FolderRegistrationService getInstance() {
		return instance;
	}

	public void start() {
		log.info("Starting file monitor");
		fileWatcher.start();
	}

	/**
	 * shutdownNow interrupts the running task and drops queued ones; any submitRegistrationTask
	 * call after this is rejected by the executor with RejectedExecutionException.
	 */
	public void stop() {
		log.info("Stopping task manager");
		executorService.shutdownNow();

		log.info("Stopping file monitor");
		fileWatcher.stop();
		
		log.info("{} Stopped", getClass().getSimpleName());
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void addFolder(FolderRegistration folderRegistration) {
		updateFolder(folderRegistration, true);
	}

	public void removeFolder(FolderRegistration folderRegistration) {
		updateFolder(folderRegistration, false);
	}

	public void cancelRegistrations(FolderRegistration folderRegistration) {
		for (FileRegistration fileRegistration : folderRegistration.getFileRegistrations()) {
			cancelRegistration(fileRegistration);
		}
	}
	
	/**
	 * Does nothing when no Future is stored. Otherwise the state ends as CANCELED even when
	 * cancel(true) fails or the task had already finished.
	 */
	public void cancelRegistration(FileRegistration fileRegistration) {
		Future task = fileRegistration.getTaskMonitor();

		if (task != null) {
			log.info("Cancelling FileRegistration {}", fileRegistration);
			fileRegistration.setState(RegistrationState.CANCELLING);
			fileRegistration.setProgress(0);
			
			try {
				task.cancel(true);
			} catch (Throwable t) {
				log.info("Cancelling FileRegistration " + fileRegistration, t);
			} finally {
				fileRegistration.setState(RegistrationState.CANCELED);
			}
		}
	}

	@Override
	public void onFileChange(FileChangeType changeType, String filePath) {
		File file = new File(filePath);
		// Drops non-delete events for unreadable or empty files. Deletes skip this check. A file
		// created with zero bytes is ignored here, and its later CHANGED event falls through to
		// onFileAdded.
		if (changeType != FileChangeType.DELETED && (!file.canRead() || file.length() == 0)) {
			return;
		}

		String folderPath = file.getParent();

		log.debug("onFileChange {} {}", changeType.name(), filePath);
		if (folderPath != null) {
			// The direct folder map wins over a recursive match. A directory created after its
			// recursive root was added is found through its nearest recorded ancestor.
			FolderRegistration folderRegistration = folders.get(folderPath);
			// Example: recursive root /art and an event for /art/new/sub/x.png; the loop tries
			// /art/new/sub, then /art/new, then /art, and stops at the first recorded match.
			for (File dir = file.getParentFile(); folderRegistration == null && dir != null; dir = dir.getParentFile()) {
				folderRegistration = foldersRecursive.get(dir.getPath());
			}
			if (folderRegistration == null) {
				log.error("No folder monitored for path {}", filePath);
				return;
			}

			// Change types other than these three are ignored.
			switch (changeType) {
			case ADDED:
				onFileAdded(folderRegistration, filePath);
				break;
			case CHANGED:
				onFileChanged(folderRegistration, filePath);
				break;
			case DELETED:
				onFileDeleted(folderRegistration, filePath);
				break;
			}
		} else {
			log.error("No folder monitored for path {}", filePath);
		}
	}

	public void submitRegistrationTask(FileRegistration fileRegistration) {
		fileRegistration.setState(RegistrationState.PENDING);
		fileRegistration.setTaskMonitor(null);

		FileRegistrationTask registrationTask = new FileRegistrationTask(fileRegistration);

		Future<FileRegistration> futureResultTask = getExecutorService().submit(registrationTask);

		// The Future is stored only after submit returns, so the task may already be running when
		// the monitor is set.
		fileRegistration.setTaskMonitor(futureResultTask);
	}

	private void updateFolder(FolderRegistration folderRegistration, boolean add) {
		String path = folderRegistration.getFile();

		// A duplicate add returns before touching the watcher or the monitored flag. Removal has
		// no such check, so removing an unknown path still calls the watcher and clears the flag.
		if (add && folders.containsKey(path)) {
			log.warn("Folder path already monitored: {}", path);
			return;
		}

		if (add) {
			folders.put(path, folderRegistration);

			if (folderRegistration.isRecursive()) {
				addFoldersRecursives(path, folderRegistration);
			}

			fileWatcher.addTarget(folderRegistration);
		} else {
			folders.remove(path);

			if (folderRegistration.isRecursive()) {
				removeFoldersRecursives(path);
			}

			fileWatcher.removeTarget(path);
		}

		folderRegistration.setMonitored(add);
	}

	private void addFoldersRecursives(String path, FolderRegistration folderRegistration) {
		File file = new File(path);

		if (file.isDirectory()) {
			// Children are visited before the directory itself is recorded. Plain files are
			// visited but never stored. An existing entry keeps its first registration. A
			// directory that can't be listed is recorded without its children.
			File[] children = file.listFiles();
			for (File child : children != null ? children : new File[0]) {
				addFoldersRecursives(child.getAbsolutePath(), folderRegistration);
			}

			if (!foldersRecursive.containsKey(path)) {
				foldersRecursive.put(path, folderRegistration);
			}
		}
	}

	/**
	 * Walks only directories still on disk, so entries for directories deleted since they were
	 * added stay in the map. Entries are removed whatever registration they point to.
	 */
	private void removeFoldersRecursives(String path) {
		File file = new File(path);

		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children != null ? children : new File[0]) {
				removeFoldersRecursives(child.getAbsolutePath());
			}

			if (foldersRecursive.containsKey(path)) {
				foldersRecursive.remove(path);
			}
		}
	}

	private void onFileAdded(FolderRegistration folderRegistration, String filePath) {
		log.info("onFileAdded {}", filePath);
		FileRegistration fileRegistration = folderRegistration.addFileRegistration(filePath);
		// Null when the path is already tracked or its registration could not be created.
		if (fileRegistration != null) {
			submitRegistrationTask(fileRegistration);
		}
	}

	/**
	 * A tracked file with a task is cancelled and resubmitted, restarting it from PENDING. An
	 * untracked file is handled as newly added.
	 */
	private void onFileChanged(FolderRegistration folderRegistration, String filePath) {
		log.info("onFileChanged {}", filePath);

		FileRegistration fileRegistration = folderRegistration.getFileRegistration(filePath);

		if (fileRegistration != null) {
			if (fileRegistration.hasTaskMonitor()) {
				log.info("{} has a pending {} task", fileRegistration);
				cancelRegistration(fileRegistration);
			}
			log.info("onFileChanged create task for {}", fileRegistration);
			submitRegistrationTask(fileRegistration);
		} else {
			onFileAdded(folderRegistration, filePath);
		}
	}

	/**
	 * The task is cancelled before the entry is dropped, so the removed registration is left in
	 * CANCELED state.
	 */
	private void onFileDeleted(FolderRegistration folderRegistration, String filePath) {
		log.info("onFileDeleted {}", filePath);

		FileRegistration fileRegistration = folderRegistration.getFileRegistration(filePath);
		if (fileRegistration != null && fileRegistration.hasTaskMonitor()) {
			log.info("{} has a pending {} task", fileRegistration);
			cancelRegistration(fileRegistration);
		}

		folderRegistration.removeFileRegistration(filePath);
	}
}
