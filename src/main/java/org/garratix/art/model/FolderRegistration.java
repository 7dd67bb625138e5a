/*
 * Folder-level registration that extends FileRegistration with a path-sorted map of child file
 * registrations. Children are built by FileRegistration.createFrom, parented to this folder and
 * keyed by the exact path string passed in; a duplicate path is refused. Adding or removing a
 * child, changing the profile and changing the monitored flag each fire an event through the
 * inherited changeSupport. License, language, work type, tags and the profile and recursive flags
 * are plain fields whose setters fire nothing.
 */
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

public class FolderRegistration extends FileRegistration {
	/**
	 * Property names on the change events; listeners use them to tell an added child from a
	 * removed child and to spot a monitored toggle.
	 */
	public static final String ADDED_FILE_REGISTRATION = "add.fileregistration";
	public static final String REMOVED_FILE_REGISTRATION = "del.fileregistration";
	public static final String MONITORED = "folder.monitored";

	private static final Logger log = LoggerFactory.getLogger(FolderRegistration.class);

	/**
	 * Transient, so it is not serialized with the object. It is built in init, and as a TreeMap it
	 * yields children in path string order.
	 */
	private transient Map<String, FileRegistration> fileRegistrations;

	private Profile profile;
	private boolean monitored;
	private boolean specificProfile;
	private boolean recursive;

	private LicenseModel license;
	private LanguageModel language;
	private WorkTypeModel workType;

	private String tags;

	public FolderRegistration(String folder) {
		this(folder, RegistrationState.PENDING);
	}

	public FolderRegistration(String folder, RegistrationState state) {
		super(folder, state);
	}

	/**
	 * Starts an empty child map each time init runs, then hands off to the inherited init.
	 */
	@Override
	protected void init() {
		this.fileRegistrations = new TreeMap<>();
		super.init();
	}

	/**
	 * Recomputed on each call as the MD5 hex digest of the inherited id, so equal base ids give
	 * equal folder ids.
	 */
	@Override
	public String getId() {
		String id = super.getId();

		String md5 = Digest.getHexDigest(id, "MD5");

		log.debug("getId id:{} new-id:{}", id, md5);

		return md5;
	}

	public static FolderRegistration createFrom(File file) throws IOException {
		return createFrom(file, null);
	}

	/**
	 * Returns null when the file is not a directory and throws on null. The canonical path
	 * resolves ".." and links, so two spellings of the same folder give one key.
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

	public void setProfile(Profile profile) {
		Profile old = this.profile;
		this.profile = profile;
		changeSupport.firePropertyChange("profile", old, profile);
	}

	public Profile getProfile() {
		return profile;
	}

	/**
	 * Exact string match; returns null for a path that is not tracked.
	 */
	public FileRegistration getFileRegistration(String path) {
		return fileRegistrations.get(path);
	}

	public FileRegistration addFileRegistration(String filePath) {
		return updateFolderRegistration(filePath, true);
	}

	public FileRegistration removeFileRegistration(String filePath) {
		return updateFolderRegistration(filePath, false);
	}

	/**
	 * Returns the map's live values view, so adding or removing children while iterating it throws
	 * ConcurrentModificationException.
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

	/**
	 * Returns null on a duplicate add, on a failed create or when removing an unknown path;
	 * otherwise returns the registration added or removed. Both events send null as the old value
	 * and the registration as the new one.
	 */
	private FileRegistration updateFolderRegistration(String filePath, boolean add) {
		if (add && fileRegistrations.containsKey(filePath)) {
			log.info("File path already monitored: {}", filePath);
			return null;
		}

		FileRegistration fileRegistration = null;

		if (add) {
			try {
				// If createFrom throws, nothing is stored, no parent is set and no event fires.
				fileRegistration = FileRegistration.createFrom(filePath);
				fileRegistration.setParent(this);
				fileRegistrations.put(filePath, fileRegistration);
				changeSupport.firePropertyChange(ADDED_FILE_REGISTRATION, null, fileRegistration);
			} catch (IOException ex) {
				log.error("Exception adding file " + filePath, ex);
			}
		} else {
			fileRegistration = fileRegistrations.get(filePath);

			if (fileRegistration != null) {
				fileRegistrations.remove(filePath);
				// The parent link is cleared before the removal event fires.
				fileRegistration.setParent(null);
				changeSupport.firePropertyChange(REMOVED_FILE_REGISTRATION, null, fileRegistration);
			} else {
				log.warn("File {} not longer monitored", filePath);
			}
		}
		return fileRegistration;
	}

	public LanguageModel getLanguage() {
		return language;
	}

	public void setLanguage(LanguageModel language) {
		this.language = language;
	}

	public LicenseModel getLicense() {
		return license;
	}

	public void setLicense(LicenseModel license) {
		this.license = license;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public WorkTypeModel getWorkType() {
		return workType;
	}

	public void setWorkType(WorkTypeModel workType) {
		this.workType = workType;
	}

	public boolean isSpecificProfile() {
		return specificProfile;
	}

	public void setSpecificProfile(boolean specificProfile) {
		this.specificProfile = specificProfile;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
}
