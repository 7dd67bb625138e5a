/*
 * Stand-in for the registration service's client library, which can't be had here: the typed
 * client over GarraTixAPI. Its calls go to the in-process LocalService.
 */
package org.garratix.api.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.garratix.api.ApiException;
import org.garratix.api.GarraTixAPI;
import org.garratix.api.LocalService;
import org.garratix.api.UploadProgressListener;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.api.wrapper.model.License;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.api.wrapper.model.Work;

public class GarraTixAPIWrapper {

	private final GarraTixAPI api;
	private final LocalService service = LocalService.getInstance();
	private AuthKey authKey;

	public GarraTixAPIWrapper(GarraTixAPI api) {
		this.api = api;
	}

	public void setBaseUrl(String baseUrl) {
		api.setBaseUrl(baseUrl);
	}

	public GarraTixAPI getApi() {
		return api;
	}

	public String getVersion() {
		return LocalService.VERSION;
	}

	public AuthKey createAuth() {
		return service.createAuth();
	}

	public AuthKeyState checkAuth(AuthKey authKey) {
		return service.checkAuth(authKey);
	}

	public List<Profile> getProfiles(AuthKey authKey) throws ApiException {
		return service.getProfiles(authKey);
	}

	public ListPage<License> getLicenses(int page, AuthKey authKey) throws ApiException {
		return service.getLicenses(page, authKey);
	}

	public List<Work.TypeGroup> getWorkTypesTree() {
		return service.getWorkTypesTree();
	}

	public List<Work.Language> getWorkLanguages() {
		return service.getWorkLanguages();
	}

	/** The auth key that uploads and registrations are made with. */
	public void setAuthKey(AuthKey authKey) {
		this.authKey = authKey;
	}

	/**
	 * Uploads the file and returns its ticket. With checkSize, an upload whose byte count differs from
	 * the file size is refused.
	 */
	public String uploadFile(File file, String title, boolean checkSize, UploadProgressListener listener)
			throws ApiException, IOException {
		return service.upload(file, title, authKey, listener, checkSize);
	}

	/** Registers the uploaded work, or updates the work whose code is given; returns the work code. */
	public String workRegister(Map<String, String> params, Work work, Profile profile) throws ApiException {
		return service.workRegister(params, work, profile, authKey);
	}
}
