package org.garratix.art.ui.tasks;

import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.art.ARTService;
import org.garratix.swing.saf.AppUtils;

public class InitApplicationTask extends AbstractTask<AuthKeyState, Void> {

	@Override
	protected AuthKeyState doInBackground() throws Exception {

		log.info("InitApplicationTask");

		// Authorization stays disabled until AuthorizeTask finishes and re-enables it on failure
		// or rejection.
		getMain().setCanAuthorize(false);

		// init service
		message("msg.init");

		ARTService.getInstance().init();

		// check if we have an authkey
		AuthKey authKey = ARTService.getInstance().getAPIAuth();

		if (authKey == null) {
			authKey = ARTService.getInstance().getAPI().createAuth();
		}

		// authorize when we have an authkey
		AuthorizeTask authorizeTask = new AuthorizeTask(authKey);
		AppUtils.executeAndWaitTask(authorizeTask, 1000);

		// wait for the authorizeTask to finish
		log.info("Waiting for authorizeTask  to complete ...");
		// get() blocks this background thread until the authorize result is available.
		AuthKeyState authKeyState = authorizeTask.get();
		log.info("Waiting for authorizeTask done: {}", authKeyState);

		message("msg.done");

		return authKeyState;
	}

	@Override
	protected void failed(Throwable ex) {
		// A failed initialization quits the application after the error is shown.
		super.failed(ex);
		AppUtils.executeAction("quit");
	}
}
