package org.garratix.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens pages in the system browser.
 */
public final class Desktop {

	private static final Logger log = LoggerFactory.getLogger(Desktop.class);

	private Desktop() {
	}

	/**
	 * @return true if the browser was asked to open the page, false where there is no browser to ask
	 *         or it failed
	 * @throws MalformedURLException for a bad URL
	 */
	public static boolean browse(String url) throws MalformedURLException {
		URL page = new URL(url);
		if (!java.awt.Desktop.isDesktopSupported()
				|| !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
			log.warn("No browser to open {}", url);
			return false;
		}
		try {
			java.awt.Desktop.getDesktop().browse(page.toURI());
			return true;
		} catch (Exception ex) {
			log.error("Unable to open " + url, ex);
			return false;
		}
	}
}
