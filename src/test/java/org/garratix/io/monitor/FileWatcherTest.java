/*
 * Tests what FileWatcher reports, using a MemoryFileWatcher, on a fresh temporary folder for each
 * test. pass() runs one scan on the calling thread through run() and returns the changes reported
 * during it as "TYPE name". A scan must report each added, changed or deleted file once. It enters
 * subfolders only for recursive targets and skips hidden and backup files. A target added while a
 * scan is running waits for the next one.
 */
package org.garratix.io.monitor;

import static org.garratix.art.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.garratix.art.MemoryFileWatcher;
import org.garratix.art.model.FolderRegistration;
import org.junit.Before;
import org.junit.Test;

/**
 * The changes FileWatcher reports on each pass over its targets.
 */
public class FileWatcherTest {

	/**
	 * Filled by the listener registered in setUp and cleared at the start of each pass.
	 */
	private final List<String> changes = new ArrayList<String>();
	private final FileWatcher watcher = new MemoryFileWatcher();
	private File folder;

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("watched").toFile();
		watcher.addFileChangeListener((type, path) -> changes.add(type + " " + new File(path).getName()));
	}

	private List<String> pass() {
		changes.clear();
		watcher.run();
		// A copy is returned so that the next pass clearing changes does not alter a list a test
		// still holds.
		return new ArrayList<String>(changes);
	}

	private void watch(boolean recursive) {
		FolderRegistration target = new FolderRegistration(folder.getPath());
		target.setRecursive(recursive);
		watcher.addTarget(target);
	}

	@Test
	public void reportsEachAddedChangedAndDeletedFileOnce() throws Exception {
		File file = write(new File(folder, "a.txt"), "one");
		watch(false);
		// a.txt existed before watching, yet the first pass reports it as ADDED; a second pass
		// with nothing altered reports nothing.
		assertEquals(List.of("ADDED a.txt"), pass());
		assertEquals(List.of(), pass());
		// Rewriting a.txt with different content gives one CHANGED, and deleting it gives one
		// DELETED, each on the next pass only.
		write(file, "one and two");
		assertEquals(List.of("CHANGED a.txt"), pass());
		assertTrue(file.delete());
		assertEquals(List.of("DELETED a.txt"), pass());
		assertEquals(List.of(), pass());
	}

	@Test
	public void entersSubfoldersOnlyWhenRecursive() throws Exception {
		write(new File(folder, "sub/deep.txt"), "deep");
		watch(false);
		// sub/deep.txt lies one level down, so a non-recursive target sees nothing.
		assertEquals(List.of(), pass());
		watch(true);
		// Adding the same folder again as a recursive target reports deep.txt.
		assertEquals(List.of("ADDED deep.txt"), pass());
	}

	@Test
	public void targetAddedDuringAPassIsScannedOnTheNext() throws Exception {
		write(new File(folder, "a.txt"), "one");
		watch(false);
		// An empty folder is watched as well and adds no changes.
		watcher.addTarget(new FolderRegistration(Files.createTempDirectory("empty").toString()));
		File added = Files.createTempDirectory("added").toFile();
		write(new File(added, "b.txt"), "two");
		// This listener adds a new target while the first pass is reporting a.txt; that pass does
		// not scan it, so b.txt appears only on the second pass, where a.txt is not reported
		// again.
		watcher.addFileChangeListener((type, path) -> watcher.addTarget(new FolderRegistration(added.getPath())));
		assertEquals(List.of("ADDED a.txt"), pass());
		assertEquals(List.of("ADDED b.txt"), pass());
	}

	@Test
	public void rejectsHiddenAndBackupFiles() throws Exception {
		write(new File(folder, ".hidden"), "x");
		write(new File(folder, "draft.txt~"), "x");
		write(new File(folder, "kept.txt"), "x");
		watch(false);
		// The dot-prefixed file and the file ending in a tilde are skipped, so only kept.txt is
		// reported.
		assertEquals(List.of("ADDED kept.txt"), pass());
	}
}
