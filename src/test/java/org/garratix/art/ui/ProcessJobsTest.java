/*
 * Runs the program in child JVMs, each with its own home folder and this JVM's class path, for the
 * jobs that end the process: a second start while the instance lock is held, and a declined
 * licence. run merges error output into standard output and fails if the child takes more than 60
 * seconds.
 */
package org.garratix.art.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.garratix.art.ARTService;
import org.garratix.art.TestSupport;
import org.junit.Test;

/**
 * The second start and the declined licence, which end the process: each runs in a JVM of its own.
 */
public class ProcessJobsTest {

	private static Process run(File home, Class<?> mainClass) throws Exception {
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), mainClass.getName())
				.redirectErrorStream(true).start();
		assertTrue("ended", process.waitFor(60, TimeUnit.SECONDS));
		return process;
	}

	/**
	 * newHome points this JVM at the same home the child gets. The lock is taken here first, so
	 * the child sees the lock held, prints the single-instance message and exits with 1.
	 */
	@Test
	public void secondStartSaysSingleInstanceAndExits() throws Exception {
		File home = TestSupport.newHome();
		assertTrue(ARTService.getInstance().lockInstance());
		Process second = run(home, Main.class);
		assertEquals(1, second.exitValue());
		assertTrue(IOUtils.toString(second.getInputStream(), StandardCharsets.UTF_8)
				.contains("ART supports a single instance only!"));
	}

	@Test
	public void declinedLicenceExitsAndIsAskedAgain() throws Exception {
		File home = Files.createTempDirectory("art-home").toFile();
		File settings = new File(home, ".garratix-art/settings.properties");
		assertEquals(1, run(home, DeclineLicense.class).exitValue());
		assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("user.license.accepted=false"));
		assertEquals(1, run(home, DeclineLicense.class).exitValue());
		assertFalse(new File(home, ".garratix-art/folderregistration").exists());
	}
}
