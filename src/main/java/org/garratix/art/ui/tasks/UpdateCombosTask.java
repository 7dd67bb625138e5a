/*
 * Fetches every combo list from the service in the background. On success it stores each list back
 * in the service by type and also passes the profile list to the main view.
 */
package org.garratix.art.ui.tasks;

import java.util.List;
import java.util.Map;

import org.garratix.art.ARTService;

public class UpdateCombosTask extends AbstractTask<Map<ARTService.ComboTypes, List>, Void> {

    @Override
    protected Map<ARTService.ComboTypes, List> doInBackground() throws Exception {
        message("msg.profiles.loading");
    	return ARTService.getInstance().refreshCombos();
    }
    @Override
    protected void succeeded(Map<ARTService.ComboTypes, List> combos) {
        message("msg.done");
    	for (Map.Entry<ARTService.ComboTypes, List> combo : combos.entrySet()) {
    		// A combo type without a case here is ignored.
    		switch(combo.getKey()) {
    		case PROFILES:
    			ARTService.getInstance().setProfiles(combo.getValue());
    			getMain().getAppView().setProfiles(combo.getValue());
    			break;
    		case LICENSES:
    			ARTService.getInstance().setLicenses(combo.getValue());
    			break;
    		case LANGUAGES:
    			ARTService.getInstance().setLanguages(combo.getValue());
    			break;
    		case WORKTYPES:
    			ARTService.getInstance().setWorkTypes(combo.getValue());
    			break;
    		}
    	}
    }
}
