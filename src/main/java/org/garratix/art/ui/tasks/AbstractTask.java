/*
 * Base for the application's background tasks: binds each one to the running Main and reports
 * failures as error messages by key through Main.showError. A ConnectException cause gives
 * error.connect, an ApiException is passed to failedApiCall, and any other failure gives
 * error.unexpected with the exception text.
 */
package org.garratix.art.ui.tasks;

import java.net.ConnectException;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.application.Task;
import org.garratix.api.ApiException;
import org.garratix.art.ui.Main;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTask<T, V> extends Task<T, V> {

	protected static Logger log = LoggerFactory.getLogger(AbstractTask.class);
	
    public AbstractTask() {
        super(Main.getApplication());
     }
    
    protected Main getMain() {
        return Main.getApplication();
    }
    /**
     * Logs the failure and shows an error message matching the kind of exception.
     *
     * @param ex the exception that caused the task to fail.
     */
    @Override protected void failed(Throwable ex) {
        log.error("Failed task " + getClass().getSimpleName(), ex);
        ex.printStackTrace();
        // Only the direct cause is checked, so a ConnectException nested deeper falls through to
        // the later cases.
        if (ex.getCause() instanceof ConnectException) {
        	showError("error.connect");
            return;
        }
        if (ex instanceof ApiException) {
            ApiException apiException = (ApiException) ex;
            // A subclass can return false here to fall through to the generic unexpected-error
            // message.
            if (failedApiCall(apiException)) {
            	return;
            }
        }
    	showError("error.unexpected", ex.toString());
    	log.error("Unexpected exception", ex);
    }

    protected boolean failedApiCall(ApiException ex) {
    	showError("error.api", StringUtils.defaultString(ex.getErrorCode()), StringUtils.defaultString(ex.getMessage()));
        return true;
    }
	protected void showError(String key, Object... params) {
		getMain().showError(key, params);
	}
	protected void sleep(long ms)  throws InterruptedException {
		Thread.sleep(ms);
	}
}
