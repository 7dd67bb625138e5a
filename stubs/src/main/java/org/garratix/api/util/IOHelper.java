/*
 * Stand-in for the registration service's client library, which can't be had here.
 */
package org.garratix.api.util;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public final class IOHelper {

	private IOHelper() {
	}

	public static void closeQuietly(Closeable closeable) {
		IOUtils.closeQuietly(closeable);
	}
}
