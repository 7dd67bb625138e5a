package org.garratix.art.ui.tasks;

import java.util.Collection;
import java.util.List;

import org.bushe.swing.event.EventBus;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ARTService;
import org.garratix.art.ArtDBService;
import org.garratix.art.events.FoldersEvent;
import org.garratix.art.model.FolderRegistration;

public class LoadFoldersTask extends AbstractTask<Boolean, Void> {


	public LoadFoldersTask() {
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		Collection<FolderRegistration> folders = ArtDBService.getInstance().getFolderRegistrations();

		List<Profile> profiles = ARTService.getInstance().getProfiles();

		// reset registered folder profiles not available
		for (FolderRegistration folderRegistration : folders) {
			Profile profile = folderRegistration.getProfile();
			// A folder whose profile is not among the account's profiles is reset to none. The
			// check relies on Profile equality.
			if (profile != null && !profiles.contains(profile)) {
				log.warn("Folder profile {} not available", profile);
				folderRegistration.setProfile(null);
			}
		}

		EventBus.publish(new FoldersEvent(folders));

		return true;
	}

	@Override
	protected void succeeded(Boolean result) {
		// The view is enabled only after folders were loaded successfully.
		getMain().getAppView().setEnabled(true);
	}
}
