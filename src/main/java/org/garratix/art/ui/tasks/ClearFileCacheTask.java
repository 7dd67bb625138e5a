/*
 * Deletes every stored file registration in the background: it lists all ids through the
 * registration store, removes each by id, then reports true.
 */
package org.garratix.art.ui.tasks;

import java.util.List;

import org.garratix.art.dao.FileRegistrationDAO;

public class ClearFileCacheTask extends AbstractTask<Boolean, Void> {

	public ClearFileCacheTask() {
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		FileRegistrationDAO dao = new FileRegistrationDAO();
		List<String> ids = dao.findAll();
		for (String id : ids) {
			dao.remove(id);
		}
		return true;
	}

	@Override
	protected void failed(Throwable ex) {
		super.failed(ex);
	}
}
