/*
 * Fetches profiles from the application service in the background step, then in the success step
 * caches them back in the service and shows them in the main view.
 */
package org.garratix.art.ui.tasks;

import java.util.List;

import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;

public class UpdateProfilesTask extends AbstractTask<List<Profile>, Void> {

	public UpdateProfilesTask() {
	}

	@Override
	protected List<Profile> doInBackground() throws Exception {
		message("msg.profiles.loading");
		return ARTService.getInstance().getProfiles();
	}

	@Override
	protected void succeeded(List<Profile> profiles) {
		message("msg.done");
		ARTService.getInstance().setProfiles(profiles);
		getMain().getAppView().setProfiles(profiles);
	}

}
