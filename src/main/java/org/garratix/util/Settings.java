/*
 * Loads one shared Properties set from the user's home folder on the first getInstance call and
 * serves it as strings or booleans. A change rewrites the whole file, creating its folder when
 * missing. Read and write errors are only logged, so callers never see them, and a failed load
 * starts from empty settings.
 */
package org.garratix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.garratix.art.ARTService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application settings, kept in a properties file in the app folder so they last across starts.
 * Every owner shares the one file; each change is written at once.
 */
public final class Settings {

	private static final Logger log = LoggerFactory.getLogger(Settings.class);

	private static final String FILE_NAME = "settings.properties";

	private static Settings instance;

	private final File file;

	private final Properties properties = new Properties();

	private Settings() {
		// The path is fixed at construction; a missing file simply leaves the properties empty.
		file = new File(new File(System.getProperty("user.home"), ARTService.APP_DIR), FILE_NAME);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException ex) {
				log.error("Reading settings " + file, ex);
			}
		}
	}

	/**
	 * The instance is built on the first call; synchronization keeps concurrent first calls from
	 * building two.
	 */
	public static synchronized Settings getInstance(Object owner) {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public boolean getPropertyBool(String key) {
		return getPropertyBool(key, false);
	}

	public boolean getPropertyBool(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Only a case-insensitive "true" reads as true, so "yes" or "1" give false; the default
		// applies only when the key is absent.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * A null value removes the key.
	 */
	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		store();
	}

	public void setProperty(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}

	private void store() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "ART settings");
		} catch (IOException ex) {
			log.error("Writing settings " + file, ex);
		}
	}
}
