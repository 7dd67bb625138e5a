/*
 * Gets an authorization key, opens its management page in the browser so the user can approve it,
 * and polls the API until the key is authorized or the wait budget runs out. On success it stores
 * the key, the private key and the code on the User singleton, then runs the combo and folder
 * loading tasks. succeeded and failed then set Main's authorized and can-authorize flags.
 */
package org.garratix.art.ui.tasks;

import org.garratix.api.GarraTixAPI;
import org.garratix.api.wrapper.GarraTixAPIWrapper;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.art.ARTService;
import org.garratix.art.User;
import org.garratix.swing.saf.AppUtils;
import org.garratix.util.Desktop;

public class AuthorizeTask extends AbstractTask<AuthKeyState, Void> {
	private AuthKey authKey;
	
	public AuthorizeTask(AuthKey authKey) {
		this.authKey = authKey;
	}

    @Override protected AuthKeyState doInBackground() throws Exception {
        final GarraTixAPIWrapper api =  ARTService.getInstance().getAPI();
        if (authKey == null) {
            log.info("Creating new auth");
    	    message("msg.auth.new");
            authKey = api.createAuth();
        }
	    log.info("Authorizing");
	    message("msg.auth.wait", "");
	    boolean launchManageURL = false;
	    // If the key already has a URL the browser opens now; otherwise the first unsuccessful
	    // poll builds the URL and opens it.
	    if (authKey.getManageUrl()!=null) {
	        launchManageURL = launchAuth(api.getApi(), authKey);
	    }
	    AuthKeyState authKeyState = null;
	    // Poll count comes from the maxWaits system property, 30 by default; at 3 seconds per pass
	    // that is about 90 seconds.
	    int maxWaits = Integer.getInteger("maxWaits", 30);
	    log.info("Checking auth");
	    while (maxWaits>0) {
	        authKeyState = api.checkAuth(authKey);
	        if ((authKeyState)!=null&&authKeyState.isAuthorized()) {
	            log.info("Authorized");
	            break;
	        }
	        if (!launchManageURL) {
	            launchManageURL = launchAuth(api.getApi(), authKey);
	        }
	        Thread.sleep(3000);
	        // Shows the remaining count, then decrements it, so the user sees 30, 29 and so on
	        // down to 1.
	        message("msg.auth.wait", maxWaits--);
	    }
	    message("msg.auth.wait", "");
	    if (authKeyState != null && authKeyState.isAuthorized()) {
	        final User user = User.getInstance();
	        user.setAuth(authKey.getAuthkey());
	        user.setAuthPrivate(authKey.getPrivatekey());
	        user.setCode(authKeyState.getCode());
	        // Combos run before folders because LoadFoldersTask checks folder profiles against the
	        // profile list that UpdateCombosTask stores.
	        AppUtils.executeAndWaitTask(new UpdateCombosTask(), 1000);
	        AppUtils.executeAndWaitTask(new LoadFoldersTask(), 1000);
	    }
	    return authKeyState;
	}
    @Override protected void succeeded(AuthKeyState authKeyState) {
        if (authKeyState != null && authKeyState.isAuthorized()) {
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
		getMain().setCanAuthorize(true);
	}
	
	private boolean launchAuth(GarraTixAPI api, AuthKey authKey) throws Exception {
	    if (authKey.getManageUrl() == null) {
	        authKey.setManageUrl(api.getManageAuthkeyUrl(authKey.getAuthkey(), authKey.getPrivatekey(), 
	        		GarraTixAPI.AuthkeyLevel.MANAGE));
	    }
	    return Desktop.browse(authKey.getManageUrl());
	}
}
