/*
 * Stand-in for the registration service's client library, which can't be had here: message
 * digests, handed on to commons-codec.
 */
package org.garratix.api.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public final class Digest {

	private Digest() {
	}

	/** Hex digest of the UTF-8 bytes of a text; an unknown algorithm throws IllegalArgumentException. */
	public static String getHexDigest(String text, String algorithm) {
		return toHex(DigestUtils.getDigest(algorithm).digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	/** Reads the stream to its end, closes it and returns the digest of its bytes. */
	public static byte[] getBytesDigest(InputStream in, String algorithm) throws IOException {
		try {
			return DigestUtils.digest(DigestUtils.getDigest(algorithm), in);
		} finally {
			IOHelper.closeQuietly(in);
		}
	}

	public static String toHex(byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}
}
