/*
 * Checks how one file registration task ends: registered, failed or canceled, and how a file with
 * known bytes gets back its code. The tests share one new home folder, one signed-in user and one
 * folder registration set up once. Each test registers files through the task, run on the test
 * thread. The first test then checks the local digest store and the server's hash search. The
 * second changes the shared folder's licence and profile settings, and puts them back afterwards.
 */
package org.garratix.art;

import static org.garratix.art.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.StringUtils;
import org.garratix.api.GarraTixAPI;
import org.garratix.art.dao.FileRegistrationDAO;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.RegistrationState;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The states a registration ends in, and how a file already registered is found again.
 */
public class FileRegistrationTaskTest {

	/**
	 * Made by newHome, so this JVM's user.home points here before the database or the service is
	 * first used.
	 */
	private static File home;
	private static FolderRegistration folder;

	@BeforeClass
	public static void setUp() throws Exception {
		// Must come before ArtDBService init and the sign-in, because those read user.home to find
		// the program's storage.
		home = TestSupport.newHome();
		ArtDBService.getInstance().init();
		TestSupport.signIn();
		folder = new FolderRegistration(home.getPath());
		folder.setProfile(ARTService.getInstance().getProfiles(true).get(0));
	}

	/**
	 * Adds the file to the shared folder, then runs the registration task right here on the test
	 * thread, so the returned registration already holds its final state.
	 */
	private static FileRegistration register(File file) throws Exception {
		return new FileRegistrationTask(folder.addFileRegistration(file.getPath())).call();
	}

	/**
	 * Asks the service's hash search for the signed-in user, with the digest as the sha1 value,
	 * and returns the raw response text.
	 */
	private static String search(String digest) {
		GarraTixAPI api = ARTService.getInstance().getAPI().getApi();
		return api.call(api.createParams("component", "search.byhash", "sha1", digest, "user", User.getInstance().getCode()));
	}

	/**
	 * The same bytes are registered three times. The first time gets a new numeric code. The
	 * second comes back through the local digest store. After that entry is removed, the third
	 * comes back through the server, and all three share one code.
	 */
	@Test
	public void registeredFileIsFoundByItsDigestThenBySearch() throws Exception {
		FileRegistration first = register(write(new File(home, "a.txt"), "same bytes"));
		assertEquals(RegistrationState.REGISTERED, first.getState());
		assertTrue(StringUtils.isNumeric(first.getCode()));
		assertEquals(first.getCode(), ArtDBService.getInstance().findByDigest(first.getDigest()).getCode());

		FileRegistration cached = register(write(new File(home, "copy.txt"), "same bytes"));
		assertEquals(RegistrationState.REGISTERED, cached.getState());
		assertEquals(first.getCode(), cached.getCode());

		// Removing the digest from the local store makes the next registration of the same bytes
		// go past the local cache.
		new FileRegistrationDAO().remove(first.getDigest());
		FileRegistration searched = register(write(new File(home, "again.txt"), "same bytes"));
		assertEquals(RegistrationState.REGISTERED, searched.getState());
		assertEquals(first.getCode(), searched.getCode());
		assertTrue(search(first.getDigest()).contains("<recordtotal>1</recordtotal>"));
	}

	/**
	 * With specific profile off, the unknown licence code is not sent and the file registers. With
	 * it on, the server refuses the code and the task ends FAILED, with the error code and message
	 * taken from the refusal.
	 */
	@Test
	public void licenceIsSentOnlyForSpecificFoldersAndARefusalFails() throws Exception {
		LicenseModel withdrawn = new LicenseModel();
		withdrawn.setCode("withdrawn");
		folder.setLicense(withdrawn);
		try {
			assertEquals(RegistrationState.REGISTERED, register(write(new File(home, "plain.txt"), "plain")).getState());

			folder.setSpecificProfile(true);
			FileRegistration refused = register(write(new File(home, "refused.txt"), "refused"));
			assertEquals(RegistrationState.FAILED, refused.getState());
			assertEquals("LicenseNotFound", refused.getErrorCode());
			assertEquals(" unknown license withdrawn", refused.getErrorMessage());
		} finally {
			folder.setSpecificProfile(false);
			folder.setLicense(null);
		}
	}

	/**
	 * The task monitor is a future that is already cancelled before the task runs, so the task
	 * ends CANCELED instead of REGISTERED.
	 */
	@Test
	public void cancelledUploadEndsCanceled() throws Exception {
		File big = new File(home, "big.bin");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// Makes a file of 1 MiB of zero bytes, so the task has a real upload to skip.
			file.setLength(1024 * 1024);
		}
		FileRegistration registration = folder.addFileRegistration(big.getPath());
		CompletableFuture<FileRegistration> cancelled = new CompletableFuture<FileRegistration>();
		cancelled.cancel(true);
		registration.setTaskMonitor(cancelled);
		assertEquals(RegistrationState.CANCELED, new FileRegistrationTask(registration).call().getState());
	}
}
