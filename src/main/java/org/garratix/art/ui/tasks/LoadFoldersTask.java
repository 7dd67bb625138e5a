/*
 * Loads the saved folder registrations, clears any profile the service no longer offers, publishes
 * all folders in one FoldersEvent on the event bus, and enables the main view when done.
 */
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

	@Override
	protected Boolean doInBackground() throws Exception {
		Collection<FolderRegistration> folders = ArtDBService.getInstance().getFolderRegistrations();
		List<Profile> profiles = ARTService.getInstance().getProfiles();
		// Check folder profiles
		for (FolderRegistration folderRegistration:folders) {
			Profile profile = folderRegistration.getProfile();
			// A folder with no profile is left alone; one whose profile is not in the current list
			// is kept but reset to no profile.
			if (profile!=null&&!profiles.contains(profile)) {
				log.warn("Folder profile {} not available", profile);
				folderRegistration.setProfile(null);
			}
		}
        EventBus.publish(new FoldersEvent(folders));
		return true;
	}
	@Override
	protected void succeeded(Boolean result) {
		getMain().getAppView().setEnabled(true);
	}

}
