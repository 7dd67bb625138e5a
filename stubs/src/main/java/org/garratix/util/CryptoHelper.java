/*
 * Stand-in for the helper that decrypts the application's encrypted API keys. Those keys stay
 * hidden: this decodes nothing and hands the bytes back as they are. The registration service
 * stand-in (org.garratix.api) needs no application key.
 */
package org.garratix.util;

public final class CryptoHelper {

	private CryptoHelper() {
	}

	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
