/*
 * Stand-in for the registration service's client library, which can't be had here: the raw client.
 * Calls go to the in-process LocalService; nothing goes over the network. It needs no application
 * key.
 */
package org.garratix.api;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class GarraTixAPI {

	public enum AuthkeyLevel {
		MANAGE
	}

	private Locale locale;
	private String baseUrl;

	public GarraTixAPI(String sharedKey, String privateKey) {
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The page where the user manages the auth key at the given level. */
	public String getManageAuthkeyUrl(String authkey, String privatekey, AuthkeyLevel level) {
		return baseUrl + "/authkey/" + level.name().toLowerCase(Locale.ROOT) + "?authkey=" + authkey + "&locale=" + locale;
	}

	/** A parameter map from key, value pairs. */
	public Map<String, String> createParams(String... keyValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** Calls the component named by the "component" parameter and returns its XML answer. */
	public String call(Map<String, String> params) {
		String component = params.get("component");
		if ("search.byhash".equals(component)) {
			return LocalService.getInstance().searchByHash(params.get("sha1"), params.get("user"));
		}
		return LocalService.getInstance().error("ComponentNotFound", "Unknown component " + component);
	}

	public boolean isError(String xml) {
		return "error".equals(evalXml(xml, "name(/*)"));
	}

	public String getErrorMessage(String xml) {
		return evalXml(xml, "/error/errorMessage");
	}

	public String evalXml(String xml, String xpath) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath,
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception ex) {
			throw new IllegalArgumentException("Bad XML answer: " + xml, ex);
		}
	}
}
