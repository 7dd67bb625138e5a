package org.garratix.util;

import java.io.File;

/**
 * Operating system checks.
 */
public final class OS {

	private OS() {
	}

	/**
	 * Unix-like systems (Linux, macOS, the BSDs) are those that separate paths with '/'.
	 */
	public static boolean isUnix() {
		return File.separatorChar == '/';
	}
}
