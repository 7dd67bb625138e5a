/*
 * Registers one file with the remote API as a work, and runs as a Callable on a worker thread.
 * call() first runs isRegistered(), which hashes the file with SHA-1 and checks the local
 * database, then the service's hash search. A file not found is uploaded and registered; a
 * pre-registered work whose title differs from the file's base name is updated by its code
 * instead. State, progress and errors are written onto the shared FileRegistration, and on success
 * its code and digest are stored back in the database.
 */
package org.garratix.art;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.garratix.api.ApiException;
import org.garratix.api.GarraTixAPI;
import org.garratix.api.UploadProgressListener;
import org.garratix.api.util.Digest;
import org.garratix.api.wrapper.GarraTixAPIWrapper;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.Work;
import org.garratix.art.model.FileRegistration;
import org.garratix.art.model.FolderRegistration;
import org.garratix.art.model.RegistrationState;
import org.garratix.art.ui.Main;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Worker Task for file registration.
 */
public class FileRegistrationTask implements Callable<FileRegistration> {

	private static final Logger log = LoggerFactory.getLogger(FileRegistrationTask.class);
	
	/** The file to work with */
	private FileRegistration fileRegistration;
	/** API for communication */
	private GarraTixAPI api;
	/** SC API client */
	private GarraTixAPIWrapper apiWrapper;
	
	/** A temporal object for register work or update registration */ 
	private String registryTitle = null;
	/**
	 * These fields carry results from isRegistered() into registerWork() and call(), so
	 * isRegistered() must run first; a numeric registryCode marks a work that already exists.
	 */
	private String registryCode = null;
	private String registryState = null;
	private String checkSum = null;
	
	public FileRegistrationTask(FileRegistration fileRegistration) {
		this.fileRegistration = fileRegistration;
	}
	
	@Override
	public FileRegistration call() throws Exception {
		
		try {
			
			// CHECKING is set before any network or disk work, so the registration shows progress
			// while the file is being hashed.
			fileRegistration.setState(RegistrationState.CHECKING);
			
			// A new wrapper is built for each task and given the user's AuthKey, which is null
			// when the user has no stored auth.
			apiWrapper = ARTService.getInstance().getAPI();
			api = apiWrapper.getApi();
			api.setBaseUrl(ARTService.API_URL);
			AuthKey authKey = ARTService.getInstance().getAPIAuth();
			apiWrapper.setAuthKey(authKey);
			
			log.debug("Start processing on {} for FileRegistrationTask for {}", Thread.currentThread().getName(),
					fileRegistration);
			
			if (isRegistered()) {
				// The title is the file's base name, so "song.mp3" gives "song"; it is compared
				// with the title stored remotely.
				String workTitle = getWorkTitle();
				// Only pre-registered works whose title changed are registered again
				if (registryState != null && "PRE_REGISTERED".equals(registryState)
						&& workTitle != null && !workTitle.equals(registryTitle)) {
					log.info("Work title changed from '{}' to '{}'", registryTitle, workTitle);
					fileRegistration.setState(RegistrationState.REGISTERING);
					registerWork();
				}
			} else {
				fileRegistration.setState(RegistrationState.REGISTERING);
				registerWork();
			}
			
			// REGISTERED is set before the code is validated; a missing or non-numeric code then
			// throws, and the Throwable handler below overwrites the state with FAILED.
			fileRegistration.setState(RegistrationState.REGISTERED);
			
			if (!StringUtils.isNumeric(registryCode)) {
				throw new RuntimeException("No registry code! or invalid: " + registryCode);
			}
			
			fileRegistration.setCode(registryCode);
			fileRegistration.setDigest(checkSum);
			ArtDBService.getInstance().addFileRegistration(fileRegistration);

			log.debug("End processing on {} for FileRegistrationTask for {}", Thread.currentThread().getName(),
					fileRegistration);
			// Clearing the monitor drops the task's Future reference once the registration has
			// finished successfully.
			fileRegistration.setTaskMonitor(null);
			
		} catch (ApiException apiEx) {
			log.warn("Failed API call {} : {}", apiEx.getErrorCode(), apiEx.getMessage());
			fileRegistration.setState(RegistrationState.FAILED);
			
			// With an error code of, say, 42, the key "error.api.42" is looked up. When a
			// translation exists it is stored as the error code and the method returns without
			// setting a message. Otherwise the raw code is kept and a message is built below.
			String apiError = Main.getApplication().getI18n("error.api." + apiEx.getErrorCode());
			
			if (StringUtils.isEmpty(apiError)) {
				fileRegistration.setErrorCode(apiEx.getErrorCode());
			} else {
				fileRegistration.setErrorCode(apiError);
				return fileRegistration;
			}
			
			String humanMessage = StringUtils.defaultString(apiEx.getMessage(), "Unexpected Api error: " + apiEx.getErrorCode());
			// Keep only the text after the last colon
			int lastColon = humanMessage.lastIndexOf(':');
			// For "Error: quota exceeded" this keeps " quota exceeded", including the leading
			// space; a message with no colon is kept whole.
			if (lastColon != -1)
				humanMessage = humanMessage.substring(lastColon + 1);  //TODO put a i18n message and add apiEx.getErrorCode() into params
			fileRegistration.setErrorMessage(humanMessage);
			
		} catch (Throwable error) {
			// The upload listener wraps InterruptedException in a RuntimeException, so the cause
			// is checked too; a cancelled upload ends as CANCELED rather than FAILED.
			if (isInterruptedException(error)) {
				log.info("Cancelled registration {}", this.fileRegistration);
				fileRegistration.setState(RegistrationState.CANCELED);
			} else {
				log.error("Failed registration", error);
				fileRegistration.setState(RegistrationState.FAILED);
				fileRegistration.setErrorCode(error.getClass().getSimpleName());
				if (StringUtils.isNotBlank(error.getLocalizedMessage())) {
					fileRegistration.setErrorMessage(error.getLocalizedMessage());
				} else {
					fileRegistration.setErrorMessage(error.getMessage());
				}
			}
		}
		
		return fileRegistration;
	}

	/**
	 * A cached database entry with a numeric code answers true without any network call; a missing
	 * entry, or one whose code is not numeric, falls back to the remote hash search.
	 */
	public boolean isRegistered() throws Exception {
		
		File file = fileRegistration.getFileObject();
		User owner = User.getInstance();
		boolean registered = false;
		long fileSize = file.length();
		
		log.info("Checking if file {} ({} bytes) is registered", file, fileSize);
		// The digest is computed over the whole file, and checkSum is kept for the search and for
		// saving the registration.
		byte[] digest = Digest.getBytesDigest(new FileInputStream(file), "SHA-1");
		
		checkSum = Digest.toHex(digest);
		log.info("File {} checkSum: {}", file, checkSum);
		
		FileRegistration cached = ArtDBService.getInstance().findByDigest(checkSum);
		if (cached == null) {
			
			registered = searchWorkByHash(owner);
			
		} else {
			
			// A non-numeric cached code is kept here, and a successful search then overwrites it.
			registryCode = cached.getCode();
			
			if (StringUtils.isNumeric(registryCode)) {
				registered = true;
			} else {
				registered = searchWorkByHash(owner);
			}
		}
		
		return registered;
	}
	
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + fileRegistration + "]";
	}
	
	
	private String getWorkTitle() {
		File file = fileRegistration.getFileObject();
		return FilenameUtils.getBaseName(file.getName());
	}
	
	/**
	 * Search the work by hash on the cloud.
	 * 
	 * Reads the record total of the returned listpage and, if any work is found,
	 * the code, state and title of the first work.
	 *
	 * @param owner The owner/user of the work
	 * @return <code>true</code> if a work with the file checksum is found, <code>false</code> otherwise. 
	 * @throws Exception for API comunication
	 */  
	private boolean searchWorkByHash(User owner) throws Exception {

		log.debug("Checking if file {} (checksum {}) is registered by search", fileRegistration.getFile(), checkSum);

		// The search is limited to works of the current user, matched by the file's SHA-1 hex
		// digest.
		Map<String, String> params = api.createParams("component", "search.byhash", "sha1", checkSum, "user",
				owner.getCode());
		
		String result = api.call(params);

		// An error result is treated as "not registered", so the file goes on to be uploaded and
		// registered.
		if (api.isError(result)) {
			String errMsg = api.getErrorMessage(result);
			log.warn("Search error: {}", errMsg);
			return false;
		}
		
		long totalWorks = 0;
		try {
			// An unparsable record total leaves the count at 0, so the work counts as not found.
			totalWorks = Long.parseLong( api.evalXml(result, "/listpage/recordtotal") );
		} catch (NumberFormatException numberFormatException) {
			log.error("Unexpected recordtotal in result:\n" + result, numberFormatException);
		}

		if (totalWorks > 0) {
			
			// Only the first work in the list is read, even when several match the hash.
			registryCode = api.evalXml(result, "/listpage/list/work/code");
			registryState = api.evalXml(result, "/listpage/list/work/state");
			registryTitle = api.evalXml(result, "/listpage/list/work/title");
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Register a work, or update it if it already has a registry code
	 * @throws Exception
	 */
	private void registerWork() throws Exception {
		
		FolderRegistration folderRegistration = fileRegistration.getParent();
		File file = fileRegistration.getFileObject();
		final long fileSize = file.length();
		// A numeric code means the work already exists: the file is set to null so nothing is
		// uploaded, and only the parameters are sent together with the work code.
		final boolean isUpdate = StringUtils.isNumeric(registryCode);
		
		if (isUpdate) {
			log.info("Updating pre-registered work {} with profile {}", registryCode, folderRegistration.getProfile());
			file = null;						
		} else {
			log.info("Registering file {} with profile {}", file, folderRegistration.getProfile());
		}

		try {
			Work work = new Work();
			
			if (isUpdate)
				work.setCode(registryCode);
			
			// The listener runs during the upload. Any failure it finds is thrown as a
			// RuntimeException so that it escapes the callback and stops the upload.
			UploadProgressListener uploadProgressListener = new UploadProgressListener() {
				@Override
				public void uploadProgress(int percent, long offset, long size) {
					fileRegistration.setProgress(percent);
					
					if (percent == 100) {
						fileRegistration.setState(RegistrationState.REGISTERING);
					} else {
						// Abort the upload if the file size changed or the task was cancelled
						try {
							// A size that differs from the one read before the upload means the
							// file is still being written, so the upload is aborted as an
							// interruption.
							if (fileSize != fileRegistration.getFileObject().length()) {
								throw new InterruptedException("file size changed");
							}
							Future monitor = fileRegistration.getTaskMonitor();
							if (monitor != null && monitor.isCancelled()) {
								throw new InterruptedException();
							}  
							// Sleeping also throws InterruptedException when the thread has been
							// interrupted, for example by cancelling its Future.
							Thread.sleep(1);
						} catch (Exception ex) {
							throw new RuntimeException(ex);
						}
					}
				}
			};
			
			Map<String, String> params = api.createParams();
			
			if (file != null) {
				String ticket = apiWrapper.uploadFile(file, getWorkTitle(), true, uploadProgressListener);
				if (ticket != null)
					params.put("uploadticket", ticket);
			}

			// Language, tags, work type and license are sent only for folders with a specific
			// profile, and each only when its code or value is non-blank.
			if (folderRegistration.isSpecificProfile()) {
				
				if (folderRegistration.getLanguage() != null &&
						StringUtils.isNotBlank(folderRegistration.getLanguage().getCode()))
					params.put("language", folderRegistration.getLanguage().getCode());

				if (StringUtils.isNotBlank(folderRegistration.getTags()))
					params.put("tags", folderRegistration.getTags());

				if (folderRegistration.getWorkType() != null &&
						StringUtils.isNotBlank(folderRegistration.getWorkType().getCode()))
					params.put("worktype", folderRegistration.getWorkType().getCode());
				
				if (folderRegistration.getLicense() != null &&
						StringUtils.isNotBlank(folderRegistration.getLicense().getCode()))
					params.put("license", folderRegistration.getLicense().getCode());

			}
			
			// The returned code replaces registryCode, and call() then checks that it is numeric.
			registryCode = apiWrapper.workRegister(params, work, folderRegistration.getProfile());
			
			if (isUpdate) {
				log.info("Work {} updated from file {}", registryCode, file);
			} else {
				log.info("File {} registered with code {}", file, registryCode);
			}
			
		} catch (Exception e) {

			if ("NotAuthorized".equals(e.getMessage())) {
				log.warn("Not authorized to update/register {}", fileRegistration);
			}

			throw e;
		}
	}

	/**
	 * Only the error itself and its direct cause are checked; an interruption nested deeper is
	 * reported as a failure.
	 */
	private boolean isInterruptedException(Throwable error) {
		return (error instanceof InterruptedException) ||
				(error.getCause() != null && error.getCause() instanceof InterruptedException);
	}
}
