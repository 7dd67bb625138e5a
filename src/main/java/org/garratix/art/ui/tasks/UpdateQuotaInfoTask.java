/*
 * Background task on the shared task base, declared with no result value.
 */
package org.garratix.art.ui.tasks;

public class UpdateQuotaInfoTask extends AbstractTask<Void, Void> {

	@Override
	protected Void doInBackground() throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
