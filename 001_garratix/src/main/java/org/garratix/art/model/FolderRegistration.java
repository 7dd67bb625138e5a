package org.garratix.art.model;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.garratix.api.util.Digest;
import org.garratix.api.wrapper.model.Profile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Folder registration; children are keyed by path in a TreeMap, so iteration is sorted by path,
 * and the map is transient.
 */
public class FolderRegistration extends FileRegistration {

    public static final String ADDED_FILE_REGISTRATION = "add.fileregistration";
    public static final String REMOVED_FILE_REGISTRATION = "del.fileregistration";
    public static final String MONITORED = "folder.monitored";
    
    private static final Logger log = LoggerFactory.getLogger(FolderRegistration.class);
    
    // File Info
    private transient Map<String, FileRegistration> fileRegistrations;

    // License Profile
    private Profile profile;

    private boolean monitored;

    public FolderRegistration(String folder) {
        this(folder, RegistrationState.PENDING);
    }

    public FolderRegistration(String folder, RegistrationState state) {
        super(folder, state);
    }

    @Override
    protected void init() {
        fileRegistrations = new TreeMap<String, FileRegistration>();
        super.init();
    }
    
    @Override
    public String getId() {
        // Id is the MD5 hex of the base id (path or digest), 32 hex characters, recomputed and
        // logged on each call.
        String id = super.getId();
        String md5 = Digest.getHexDigest(id, "MD5");
        log.debug("getId id:{} new-id:{}", id, md5);
        return md5;
    }
    
    public static FolderRegistration createFrom(File file) throws IOException {
        return createFrom(file, null);
    }

    /**
     * Returns null unless the file is a directory.
     */
    public static FolderRegistration createFrom(File file, FileFilter filter) throws IOException {
        if (file == null) {
            throw new NullPointerException("null file");
        }
        FolderRegistration folderRegistration = null;
        if (file.isDirectory()) {
            folderRegistration = new FolderRegistration(file.getCanonicalPath());
        }
        return folderRegistration;
    }
    
    public void setProfile(Profile licenseProfile) {
        Profile old = this.profile;
        this.profile = licenseProfile;
        changeSupport.firePropertyChange("profile", old, profile);
    }

    public Profile getProfile() {
        return profile;
    }

    public FileRegistration getFileRegistration(String file) {
        return fileRegistrations.get(file);
    }

    public FileRegistration addFileRegistration(String file) {
        return updateFolderRegistration(file, true);
    }

    public FileRegistration removeFileRegistration(String file) {
        return updateFolderRegistration(file, false);
    }

    /**
     * Live view of the map values; later adds and removes show through.
     */
    public Collection<FileRegistration> getFileRegistrations() {
        return fileRegistrations.values();
    }

    public int getSize() {
        return fileRegistrations.size();
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        boolean old = this.monitored;
        this.monitored = monitored;
        changeSupport.firePropertyChange(MONITORED, old, monitored);
    }

    @Override
    public String toString() {
        return super.toString() + "[profile:" + profile + "]";
    }

    private FileRegistration updateFolderRegistration(String filePath, boolean add) {
        // A duplicate add returns null and fires no event.
        if (add && fileRegistrations.containsKey(filePath)) {
            log.info("File path already monitored: {}", filePath);
            return null;
        }

        FileRegistration fileRegistration = null;
        if (add) { 
            try {
                fileRegistration = FileRegistration.createFrom(filePath);
                fileRegistration.setParent(this);
                fileRegistrations.put(filePath, fileRegistration);
                // Old value is null, so the event fires for every new child.
                changeSupport.firePropertyChange(ADDED_FILE_REGISTRATION, null, fileRegistration);
            } catch (IOException ex) {
                log.error("Exception adding file " + filePath, ex);
            }
        } else {
            // Removing an unknown path returns null and only logs a warning.
            fileRegistration = fileRegistrations.get(filePath);
            if(fileRegistration != null) {
                fileRegistrations.remove(filePath);
                // The parent link is cleared before listeners hear of the removal.
                fileRegistration.setParent(null);
                changeSupport.firePropertyChange(REMOVED_FILE_REGISTRATION, null, fileRegistration);
            } else {
                log.warn("File {} not longer monitored", filePath);
            }
        }
        return fileRegistration;
    }
}
