package org.garratix.art.ui.tasks;

import java.net.ConnectException;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.application.Task;
import org.garratix.api.ApiException;
import org.garratix.art.ui.Main;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for background tasks: a failure is logged and then reported through the main window with a
 * message key.
 */
public abstract class AbstractTask<T,V> extends Task<T, V> {

	protected static Logger log = LoggerFactory.getLogger(AbstractTask.class);

	public AbstractTask() {
		super(Main.getApplication());
	}

	protected Main getMain() {
		return Main.getApplication();
	}
	@Override
	protected void failed(Throwable ex) {
		log.error("Failed task " + getClass().getSimpleName(), ex);
		ex.printStackTrace();
		
		// A connection failure arrives wrapped, so only the cause is checked; it gets its own
		// message and skips the generic error.
		if(ex.getCause() instanceof ConnectException) {			
			showError("error.connect");
			return;
		}
		
		if(ex instanceof ApiException) {
			ApiException apiException = (ApiException)ex;
			// A subclass returning false here falls through to the generic unexpected error below.
			if(failedApiCall(apiException)) {
				return;
			}
		}
		
		showError("error.unexpected", ex.toString());
		log.error("Unexpected exception", ex);
	}


	/**
	 * Tasks extending this class can override this method to do something
	 * specific if an api call is failed
	 * @return true if the exception was handled
	 */
	protected boolean failedApiCall( ApiException apiException) {
		// Null code or message become empty strings, so the message parameters are never null.
		showError("error.api", StringUtils.defaultString(apiException.getErrorCode()), StringUtils.defaultString(apiException.getMessage()));
		return true;
	}

	protected void showError(String key, Object... params) {
		getMain().showError(key, params);
	}

	protected void sleep(long ms) throws InterruptedException {
		Thread.currentThread();
		Thread.sleep(ms);
	}
	
}
