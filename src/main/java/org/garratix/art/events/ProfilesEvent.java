/*
 * Event payload carrying a list of Profile objects, stored and returned as the same list
 * reference.
 */
package org.garratix.art.events;

import java.util.List;

import org.garratix.api.wrapper.model.Profile;

public class ProfilesEvent {

    private List<Profile> profiles;

    public ProfilesEvent(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }
}
