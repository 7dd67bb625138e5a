package org.garratix.art;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.bushe.swing.event.EventBus;
import org.garratix.api.GarraTixAPI;
import org.garratix.api.wrapper.ListPage;
import org.garratix.api.wrapper.GarraTixAPIWrapper;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.License;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.events.LanguagesEvent;
import org.garratix.art.events.LicensesEvent;
import org.garratix.art.events.ProfilesEvent;
import org.garratix.art.events.WorkTypesEvent;
import org.garratix.art.model.LanguageModel;
import org.garratix.art.model.LicenseModel;
import org.garratix.art.model.WorkTypeModel;
import org.garratix.util.CryptoHelper;
import org.garratix.util.Desktop;
import org.garratix.util.Settings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ART Singleton Service for access to API and main objects.
 */
public final class ARTService {

	/** Current version of the ART App */
	public static final String VERSION = "0.7.5-190123_1203";
	
	/** Folder under User home dir for application storage */
	public static final String APP_DIR = ".garratix-art";
	
	/** File name to lock application single instance */
	public static final String APP_LOCK = APP_DIR + ".lock";

	private static final Logger log = LoggerFactory.getLogger(ARTService.class);

	/** There's only one instance */
	private static final ARTService instance = new ARTService();

	/** API URL */
	static final String API_URL = "https://api.garratix.org";
	/** URL where a work can be viewed */
	private static final String WORK_URL = "http://www.garratix.org/work/%s";
	
	// Encrypted API keys, decrypted with clean()
	private static final String cs = "7cd3b23b44c754e9d11729c5f60f7612d15a18b2c845a456937bc405e2ceafb9";
	private static final String cp = "f3173133f4cfabd7e554b68abf972655759c051766a1a8951ddb2c20c2ebc1fe";
	private String masterSharedKey;
	private String masterPrivateKey;
	/**
	 * Filled by init() from cs and by checkAPI() from cp; getAPI() builds its client from both, so
	 * neither can be called earlier.
	 */
	private String pk;
	private String sk;
	
	/**
	 * Caches stay null until a refreshing getter runs with an auth key; the plain getters return
	 * them as they are, null included.
	 */
	private List<Profile> profiles;
	private List<LicenseModel> licenses;
	private List<WorkTypeModel> workTypes;
	private List<LanguageModel> languages;
	private File appFolder;

	private Settings settings;
	
	/**
	 * Runs during static initialization of the singleton, so a failure here makes the class itself
	 * fail to load.
	 */
	private ARTService() {
		settings = Settings.getInstance(this);
		try {
			initAppDir();
		} catch (Exception ex) {
			log.error("Initializing app dir", ex);
			throw new RuntimeException(ex);
		}
	}

	/** Singleton */
	public static ARTService getInstance() {
		return instance;
	}
	
	public enum ComboTypes {PROFILES, LICENSES, WORKTYPES, LANGUAGES }

	/**
	 * Set only after every step of init() succeeds; if a step throws, the next call repeats all
	 * steps.
	 */
	private boolean initialized = false;
	
	/**
	 * Create a File in the app folder with an exclusive filesystem lock
	 * @return true if locked, false otherwise 
	 */
	public boolean lockInstance() {
		// On success the file stays open, because closing its channel would drop the lock.
		// tryLock() returns null when another process holds it; a second attempt in the same JVM
		// throws and ends up returning false. On failure the file is closed.
		try {
			final File lockFile = new File(getAppFolder(), APP_LOCK);
			final RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
			
			log.debug("Creating lock file: {}", lockFile);
			final FileLock fileLock;
			try {
				fileLock = randomAccessFile.getChannel().tryLock();
			} catch (Exception e) {
				randomAccessFile.close();
				throw e;
			}
			if (fileLock == null) {
				randomAccessFile.close();
				return false;
			}	
			log.debug("Created lock file: {}", lockFile);
			
			// The lock lasts for the life of the JVM; the hook releases it, closes the file and
			// deletes it.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						fileLock.release();
						randomAccessFile.close();
						lockFile.delete();
					} catch (Exception e) {
						log.error("Unable to remove lock file: " + lockFile, e);
					}
				}
			});
			
			return true;
			
		} catch (Exception e) {
			log.error("Unable to create and/or lock file ", e);
		}
		return false;
	}
	
	/**
	 * Order matters: sk is set first, and checkAPI() sets pk before it builds a client.
	 */
	public void init() throws Exception {
		if (initialized)
			return;
		
		sk = clean(cs);
		
		ArtDBService.getInstance().init();

		checkAPI();
		loadProfiles();
		
		initialized = true;
	}
	
	public void shutdown() throws Exception {
		ArtDBService.getInstance().close();
	}

	public File getAppFolder() {
		return appFolder;
	}
	
	public boolean getSaveAuth() {
		return settings.getPropertyBool("auth.save", false);
	}
	
	/**
	 * Get a Safe Creative API client
	 */  
	public synchronized GarraTixAPIWrapper getAPI() {
		GarraTixAPI api = null;
		
		try {
			
			api = new GarraTixAPI(sk, pk);
			api.setLocale(Locale.getDefault());
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		GarraTixAPIWrapper wrapper = new GarraTixAPIWrapper(api);
		wrapper.setBaseUrl(API_URL);
		
		return wrapper;
	}
	
	/**
	 * Check the API before go
	 */
	public void checkAPI() throws Exception {
		
		log.info("Initializing ART v{}", VERSION);
		
		pk = clean(cp);
		GarraTixAPIWrapper api = getAPI();
		
		// One round trip to the API; any failure propagates out of init() and leaves the service
		// uninitialized.
		api.getVersion();
	}

	/**
	 * Get the Auth for the User if logged, null otherwise  
	 */
	public synchronized AuthKey getAPIAuth() {
		log.debug("getAPIAuth");
		AuthKey authKey = null;
		// Null when the user has no auth, in which case every refreshing getter returns its cached
		// list unchanged.
		User user = User.getInstance();
		if (user.hasAuth())
			authKey = new AuthKey(user.getAuth(), user.getAuthPrivate());
		return authKey;
	}

	public void visitWork(String workCode) {
		String workUrl = String.format(WORK_URL, workCode);
		log.info("Browsing work {} at {}", workCode, workUrl);
		try {
			Desktop.browse(workUrl);
		} catch (MalformedURLException ex) {
			log.error("Bad work url " + workUrl, ex);
		}
	}
	
	public void loadProfiles() throws Exception {
	}
	
	/** TODO Store list of profiles */
	public void storeProfiles() throws Exception {
		if (profiles == null)
			return;
		//TODO Store profiles
	}
	
	/**
	 * Refresh the lists in the combo boxes
	 */
	public Map<ComboTypes, List> refreshCombos() throws Exception {
		
		// Each entry may be null when not logged in or nothing is cached yet; HashMap accepts null
		// values.
		Map<ComboTypes, List> combos = new HashMap<ComboTypes, List>();
		
		combos.put(ComboTypes.PROFILES, getProfiles(true));
		combos.put(ComboTypes.LICENSES, getLicenses(true));
		combos.put(ComboTypes.LANGUAGES, getWorkLanguages(true));
		combos.put(ComboTypes.WORKTYPES, getWorkTypes(true));
		
		return combos;
	}

	/**
	 * Get the list of (cloud) Profiles for the current User
	 * @return List of user Profiles (cloud)
	 * @throws Exception
	 */
	public List<Profile> getProfiles() throws Exception {
		return getProfiles(false);
	}
	
	/**
	 * Get the list of (cloud) Profiles for the logged User
	 * @param refresh if true will re-check the (cloud) profiles for user, performing a call to API
	 * @return The list of cloud Profiles for the logged User, null if not logged or no cached Profiles 
	 * @throws Exception on API issue or ...
	 */
	public List<Profile> getProfiles(boolean refresh) throws Exception {
		AuthKey authKey = getAPIAuth();
		if (authKey != null && refresh) {
			profiles = getAPI().getProfiles(authKey);
		}
		return profiles;
	}

	/**
	 * Get the Licences for the current User
	 * @return List of Licences to use
	 * @throws Exception
	 */
	public List<LicenseModel> getLicenses() throws Exception {
		return getLicenses(false);
	}
	
	/**
	 * Get the Licences, if we have Auth
	 * @param refresh if true reload all license pages from the API
	 * @return List of Licenses for the (logged) user or null
	 * @throws Exception
	 */
	public List<LicenseModel> getLicenses(boolean refresh) throws Exception {
		
		AuthKey authKey = getAPIAuth();
		if (authKey == null || !refresh) {
			return licenses;
		}

		// Pages start at 1. With pageTotal 3 this makes three calls, for pages 1, 2 and 3; with 0
		// or 1 only the first call is made. The cache is replaced before fetching, so an exception
		// on a later page leaves a partial list.
		int pag = 1;
		licenses = new ArrayList<LicenseModel>();
		
		ListPage<License> licensePage = getAPI().getLicenses(pag, authKey);
		licenses.addAll(LicenseModel.licenseAPIToLicense(licensePage));
		
		while (pag < licensePage.getPageTotal()) {
			licensePage = getAPI().getLicenses(++pag, authKey);
			licenses.addAll(LicenseModel.licenseAPIToLicense(licensePage));
		}
		
		return licenses;
	}

	/**
	 * Get the cached work types
	 * @return work types
	 * @throws Exception
	 */
	public List<WorkTypeModel> getWorkTypes() throws Exception {
		return getWorkTypes(false);
	}
	
	/**
	 * Get the work types, if we have Auth.
	 * @param refresh Refresh cache with calls to API 
	 * @return work types
	 * @throws Exception
	 */
	public List<WorkTypeModel> getWorkTypes(boolean refresh) throws Exception {

		AuthKey authKey = getAPIAuth();
		if (authKey == null || !refresh) {
			return workTypes;
		}

		workTypes = WorkTypeModel.workTypeGroupToWorkType(getAPI().getWorkTypesTree());
		
		return workTypes;
	}

	/**
	 * Get the cached language list
	 * @return languages
	 * @throws Exception
	 */
	public List<LanguageModel> getWorkLanguages() throws Exception {
		return getWorkLanguages(false);
	}

	/**
	 * Get the languages for the Works, if we have Auth.
	 * @param refresh if true reload the list from the API, otherwise use the cache 
	 * @return languages
	 * @throws Exception
	 */
	public List<LanguageModel> getWorkLanguages(boolean refresh) throws Exception {
		
		AuthKey authKey = getAPIAuth();
		if (authKey == null || !refresh)
			return languages;
		
		languages = LanguageModel.languageAPIToLanguage( getAPI().getWorkLanguages() );
		
		return languages;
	}

	/**
	 * Only these setters publish events; the refreshing getters update the caches silently.
	 */
	public void setProfiles(List<Profile> profiles) {
		this.profiles = profiles;
		EventBus.publish(new ProfilesEvent(profiles));
	}

	public void setWorkTypes(List<WorkTypeModel> workTypes) {
		this.workTypes = workTypes;
		EventBus.publish(new WorkTypesEvent(workTypes));
	}

	public void setLicenses(List<LicenseModel> licenses) {
		this.licenses = licenses;
		EventBus.publish(new LicensesEvent(licenses));
	}
	
	public void setLanguages(List<LanguageModel> languages) {
		this.languages = languages;
		EventBus.publish(new LanguagesEvent(languages));
	}
	
	public boolean hasProfiles() {
		return profiles != null && profiles.size() > 0;
	}

	// PRIVATE
	
	private void initAppDir() throws Exception {
		log.info("Initializing app dir");
		// An existing folder is accepted as is; only a missing one is created.
		appFolder = new File(System.getProperty("user.home"), APP_DIR);
		if (!appFolder.exists()) {
			if (!appFolder.mkdirs()) {
				throw new RuntimeException("Unable to initialize app dir");
			}
			log.info("Success initializing app dir");
		}
	}
	
	/**
	 * Clean values for API key retrieval.
	 *  
	 */
	private String clean(String hex) throws Exception {

		// The input must be an even number of hex digits, or decoding throws; the result uses the
		// platform default charset.
		byte[] data = Hex.decodeHex(hex.toCharArray());
		data = CryptoHelper.decrypt(data);

		return new String(data);
	}

}
