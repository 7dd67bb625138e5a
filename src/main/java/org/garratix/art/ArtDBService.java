package org.garratix.art;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.garratix.art.dao.FileRegistrationDAO;
import org.garratix.art.dao.FolderRegistrationDAO;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton storage of the folder registrations and of the registered files, found again by their
 * digest. init() must run before any other call.
 */
public final class ArtDBService {

	private static final Logger log = LoggerFactory.getLogger(ArtDBService.class);

	private static final ArtDBService instance = new ArtDBService();

	private FolderRegistrationDAO folderRegistrationDAO;
	private FileRegistrationDAO fileRegistrationDAO;

	private ArtDBService() {
	}

	public static ArtDBService getInstance() {
		return instance;
	}

	public void init() {
		log.info("Opening storage");
		folderRegistrationDAO = new FolderRegistrationDAO();
		fileRegistrationDAO = new FileRegistrationDAO();
	}

	public void close() {
		log.info("Closing storage");
		folderRegistrationDAO = null;
		fileRegistrationDAO = null;
	}

	/**
	 * The stored folders in path order.
	 */
	public List<FolderRegistration> getFolderRegistrations() {
		List<FolderRegistration> folders = new ArrayList<FolderRegistration>();
		for (String id : folderRegistrationDAO.findAll()) {
			FolderRegistration folder = folderRegistrationDAO.find(id);
			if (folder != null) {
				folders.add(folder);
			}
		}
		folders.sort(Comparator.comparing(FolderRegistration::getFile));
		return folders;
	}

	/**
	 * Saves a new folder or updates a stored one.
	 */
	public void addFolderRegistration(FolderRegistration folderRegistration) {
		folderRegistrationDAO.save(folderRegistration);
	}

	public void removeFolderRegistration(FolderRegistration folderRegistration) {
		folderRegistrationDAO.remove(folderRegistration);
	}

	/**
	 * Stores a registered file under its id, which is its digest once it has one.
	 */
	public void addFileRegistration(FileRegistration fileRegistration) {
		fileRegistrationDAO.save(fileRegistration);
	}

	/**
	 * @return the stored file registration with that digest, or null
	 */
	public FileRegistration findByDigest(String digest) {
		return fileRegistrationDAO.find(digest);
	}
}
