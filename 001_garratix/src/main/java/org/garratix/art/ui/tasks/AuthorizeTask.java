package org.garratix.art.ui.tasks;

import org.garratix.api.GarraTixAPI;
import org.garratix.api.wrapper.GarraTixAPIWrapper;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.art.ARTService;
import org.garratix.art.User;
import org.garratix.swing.saf.AppUtils;
import org.garratix.util.Desktop;

/**
 * The result is the last checked state; null or unauthorized means authorization did not complete.
 */
public class AuthorizeTask extends AbstractTask<AuthKeyState, Void> {

	private AuthKey authKey;

	public AuthorizeTask(AuthKey authKey) {
		this.authKey = authKey;
	}

	@Override
	protected AuthKeyState doInBackground() throws Exception {

		GarraTixAPIWrapper api = ARTService.getInstance().getAPI();

		if(authKey == null) {
			log.info("Creating new auth");
			message("msg.auth.new");
			// no authkey received
			authKey = api.createAuth();
		}

		log.info("Authorizing");

		message("msg.auth.wait", "");

		boolean launchManageURL = false;

		if (authKey.getManageUrl() != null) {
			launchAuth(api.getApi(), authKey);
			launchManageURL = true;
		}

		AuthKeyState authKeyState = null;
		// Polls up to maxWaits times (a system property, default 30), 3 seconds apart, so about 90
		// seconds by default.
		int maxWaits = Integer.getInteger("maxWaits", 30);

		log.info("Checking auth");

		while (maxWaits > 0) {
			authKeyState = api.checkAuth(authKey);

			if (authKeyState !=null && authKeyState.isAuthorized()) {
				log.info("Authorized");
				break;
			}

			// The browser launch is retried each round until Desktop.browse reports success.
			if (!launchManageURL) {
				launchManageURL = launchAuth(api.getApi(), authKey);
			}

			Thread.sleep(3000);

			message("msg.auth.wait", maxWaits--);
		}

		message("msg.auth.wait", "");


		// Credentials are stored, and profiles then folders are loaded, only when the key was
		// authorized.
		if (authKeyState != null && authKeyState.isAuthorized()) {
			User user = User.getInstance();
			user.setAuth(authKey.getAuthkey());
			user.setAuthPrivate(authKey.getPrivatekey());
			user.setCode(authKeyState.getCode());

			AppUtils.executeAndWaitTask(new UpdateProfilesTask(), 1000);
			AppUtils.executeAndWaitTask(new LoadFoldersTask(), 1000);
		}

		return authKeyState;

	}

	@Override
	protected void succeeded(AuthKeyState authKeyState) {
		if(authKeyState != null && authKeyState.isAuthorized()) {
			log.info("Authorized {}", authKey);
			message("msg.auth.authorized");
			getMain().setAuthorized(true);
			getMain().setCanAuthorize(false);
		} else {
			showError("msg.auth.unauthorized");
			getMain().setCanAuthorize(true);
		}
	}

	@Override
	protected void failed(Throwable ex) {
		super.failed(ex);
		// Re-enables authorization so the user can try again after a failure.
		getMain().setCanAuthorize(true);
	}


	private boolean launchAuth(GarraTixAPI api, AuthKey authKey) throws Exception {
		// The manage URL is built once and kept on the key, so later retries reuse it.
		if (authKey.getManageUrl() == null) {
			authKey.setManageUrl(api.getManageAuthkeyUrl(
					authKey.getAuthkey(),
					authKey.getPrivatekey(),
					GarraTixAPI.AuthkeyLevel.MANAGE));
		}

		return Desktop.browse(authKey.getManageUrl());
	}

}
