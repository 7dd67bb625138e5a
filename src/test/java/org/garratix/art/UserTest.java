/*
 * Checks the user's values in two modes: while auth.save is off they live in memory and stay out
 * of the settings file, and once it is on they are read from and written to that file. The licence
 * acceptance is stored in either mode.
 */
package org.garratix.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.garratix.util.Settings;
import org.junit.Test;

/**
 * What the user's values keep in memory, and what they store, with auth saving off and on.
 */
public class UserTest {

	/**
	 * Reads the settings file under the home folder fresh on each call, so every assertion sees
	 * what is on disk at that moment.
	 */
	private static Properties stored(File home) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(home, ".garratix-art/settings.properties"))) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void codeAndKeysAreStoredOnlyWhileAuthSavingIsOn() throws Exception {
		File home = TestSupport.newHome();
		User user = User.getInstance();
		user.setApprovedLicense(true);
		user.setCode("1001");
		user.setAuth("key");
		assertEquals("1001", user.getCode());
		assertEquals("key", user.getAuth());
		assertFalse(stored(home).containsKey("user.code"));
		assertFalse(stored(home).containsKey("user.auth"));

		// Turning auth.save on makes the getters read the stored values. The code and key set
		// earlier were never stored, so getCode gives null and hasAuth false.
		Settings.getInstance(this).setProperty("auth.save", true);
		assertNull(user.getCode());
		assertFalse(user.hasAuth());
		user.setCode("1002");
		assertEquals("1002", stored(home).getProperty("user.code"));
		assertEquals("1002", user.getCode());
		assertTrue(user.hasApprovedLicense());
		assertEquals("true", stored(home).getProperty("user.license.accepted"));
	}
}
