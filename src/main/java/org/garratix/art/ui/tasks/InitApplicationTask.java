/*
 * Startup task: turns authorizing off, initializes the service, reuses the stored API key or
 * creates one, then runs an AuthorizeTask and returns its result. If any step fails, the error is
 * shown and the application quits.
 */
package org.garratix.art.ui.tasks;

import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.art.ARTService;
import org.garratix.swing.saf.AppUtils;

public class InitApplicationTask extends AbstractTask<AuthKeyState, Void> {
	
	@Override
	protected AuthKeyState doInBackground() throws Exception {
		log.info("InitApplicationTask");
		getMain().setCanAuthorize(false);		
		message("msg.init");
    	ARTService.getInstance().init();
		AuthKey authKey = ARTService.getInstance().getAPIAuth();
		if (authKey==null) {
			authKey = ARTService.getInstance().getAPI().createAuth();
		}
    	AuthorizeTask authorizeTask = new AuthorizeTask(authKey);
    	AppUtils.executeAndWaitTask(authorizeTask, 1000);
    	log.info("Waiting for authorizeTask  to complete ...");
    	// get blocks this background thread until the authorize task ends and rethrows any failure
    	// wrapped in an ExecutionException.
    	AuthKeyState authKeyState = authorizeTask.get();
    	log.info("Waiting for authorizeTask done: {}", authKeyState);
		message("msg.done");
    	return authKeyState;
    }

	@Override
	protected void failed(Throwable ex) {
		super.failed(ex);
		AppUtils.executeAction("quit");
	}
	
	
}
