/*
 * Stand-in for the remote registration service, which can't be had here. It runs in process, one
 * per JVM: it signs in one user, keeps the uploads and the works registered from them, answers
 * searches by hash, and serves the profiles, licences, work types and languages of service.txt.
 */
package org.garratix.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.garratix.api.util.Digest;
import org.garratix.api.util.IOHelper;
import org.garratix.api.wrapper.ListPage;
import org.garratix.api.wrapper.model.AuthKey;
import org.garratix.api.wrapper.model.AuthKeyState;
import org.garratix.api.wrapper.model.CodeableEntity;
import org.garratix.api.wrapper.model.License;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.api.wrapper.model.Work;

public final class LocalService {

	public static final String VERSION = "1.0-local";
	static final int LICENSE_PAGE_SIZE = 5;
	private static final int UPLOAD_CHUNK = 64 * 1024;
	private static final LocalService instance = new LocalService();

	private String userCode;
	private final List<Profile> profiles = new ArrayList<Profile>();
	private final List<License> licenses = new ArrayList<License>();
	private final Map<String, Work.TypeGroup> workTypeGroups = new LinkedHashMap<String, Work.TypeGroup>();
	private final List<Work.Language> languages = new ArrayList<Work.Language>();

	/** Upload ticket to the title and SHA-1 of the bytes received. */
	private final Map<String, String[]> uploads = new HashMap<String, String[]>();
	/** Work code to its fields: code, title, sha1, state, owner, profile and the extra fields sent. */
	private final Map<String, Map<String, String>> works = new LinkedHashMap<String, Map<String, String>>();
	private final AtomicLong lastCode = new AtomicLong(System.currentTimeMillis());

	private LocalService() {
		try {
			load();
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to read the service data", ex);
		}
	}

	public static LocalService getInstance() {
		return instance;
	}

	private void load() throws IOException {
		InputStream in = LocalService.class.getResourceAsStream("service.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] f = line.split("\t");
				if ("user".equals(f[0])) {
					userCode = f[1];
				} else if ("profile".equals(f[0])) {
					profiles.add(new Profile(f[1], f[2]));
				} else if ("license".equals(f[0])) {
					licenses.add(new License(f[1], f[2]));
				} else if ("language".equals(f[0])) {
					languages.add(new Work.Language(f[1], f[2]));
				} else if ("worktype".equals(f[0])) {
					if (!workTypeGroups.containsKey(f[1])) {
						workTypeGroups.put(f[1], new Work.TypeGroup(f[1]));
					}
					workTypeGroups.get(f[1]).getWorkTypes().add(new Work.Type(f[2], f[3]));
				}
			}
		} finally {
			IOHelper.closeQuietly(reader);
		}
	}

	// Sign-in: a plain stand-in. Every auth key is authorised for the one user.

	public AuthKey createAuth() {
		return new AuthKey(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
	}

	public AuthKeyState checkAuth(AuthKey authKey) {
		boolean authorized = authKey != null && StringUtils.isNotBlank(authKey.getAuthkey());
		return new AuthKeyState(authorized, authorized ? userCode : null);
	}

	private void requireAuth(AuthKey authKey) throws ApiException {
		if (!checkAuth(authKey).isAuthorized()) {
			throw new ApiException("NotAuthorized", "NotAuthorized");
		}
	}

	// Lists

	public List<Profile> getProfiles(AuthKey authKey) throws ApiException {
		requireAuth(authKey);
		return new ArrayList<Profile>(profiles);
	}

	/** Pages start at 1; a page past the last one is empty. */
	public ListPage<License> getLicenses(int page, AuthKey authKey) throws ApiException {
		requireAuth(authKey);
		if (page < 1) {
			throw new ApiException("BadPage", "License list: no page " + page);
		}
		int from = Math.min((page - 1) * LICENSE_PAGE_SIZE, licenses.size());
		int to = Math.min(from + LICENSE_PAGE_SIZE, licenses.size());
		int pageTotal = (licenses.size() + LICENSE_PAGE_SIZE - 1) / LICENSE_PAGE_SIZE;
		return new ListPage<License>(new ArrayList<License>(licenses.subList(from, to)), pageTotal);
	}

	public List<Work.TypeGroup> getWorkTypesTree() {
		return new ArrayList<Work.TypeGroup>(workTypeGroups.values());
	}

	public List<Work.Language> getWorkLanguages() {
		return new ArrayList<Work.Language>(languages);
	}

	// Uploads and works

	/**
	 * Reads the whole file, reporting progress after each chunk, and returns the upload's ticket. With
	 * checkSize, fewer or more bytes than the file's size are refused.
	 */
	public String upload(File file, String title, AuthKey authKey, UploadProgressListener listener, boolean checkSize)
			throws ApiException, IOException {
		requireAuth(authKey);
		MessageDigest sha1 = DigestUtils.getSha1Digest();
		long size = file.length();
		long offset = 0;
		byte[] buffer = new byte[UPLOAD_CHUNK];
		InputStream in = new FileInputStream(file);
		try {
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				sha1.update(buffer, 0, read);
				offset += read;
				if (listener != null) {
					listener.uploadProgress(size == 0 ? 100 : (int) Math.min(100, offset * 100 / size), offset, size);
				}
			}
		} finally {
			IOHelper.closeQuietly(in);
		}
		if (checkSize && offset != size) {
			throw new ApiException("UploadIncomplete", "Upload: received " + offset + " of " + size + " bytes");
		}
		String ticket = UUID.randomUUID().toString();
		synchronized (this) {
			uploads.put(ticket, new String[] { title, Digest.toHex(sha1.digest()) });
		}
		return ticket;
	}

	/**
	 * Registers a new work from an upload ticket, or updates the work whose code is given, under the
	 * profile and with the extra fields sent. Unknown tickets, works and codes are refused.
	 */
	public synchronized String workRegister(Map<String, String> params, Work work, Profile profile, AuthKey authKey)
			throws ApiException {
		requireAuth(authKey);
		if (profile == null || !profiles.contains(profile)) {
			throw new ApiException("ProfileNotFound", "Work register: unknown profile " + (profile == null ? null : profile.getCode()));
		}
		List<CodeableEntity> workTypes = new ArrayList<CodeableEntity>();
		for (Work.TypeGroup group : workTypeGroups.values()) {
			workTypes.addAll(group.getWorkTypes());
		}
		checkCode(params, "license", licenses);
		checkCode(params, "worktype", workTypes);
		checkCode(params, "language", languages);

		Map<String, String> fields;
		if (work != null && StringUtils.isNumeric(work.getCode()) && StringUtils.isNotEmpty(work.getCode())) {
			fields = works.get(work.getCode());
			if (fields == null) {
				throw new ApiException("WorkNotFound", "Work register: unknown work " + work.getCode());
			}
		} else {
			String[] upload = uploads.remove(params.get("uploadticket"));
			if (upload == null) {
				throw new ApiException("UploadTicketNotFound", "Work register: unknown upload ticket " + params.get("uploadticket"));
			}
			fields = new LinkedHashMap<String, String>();
			fields.put("code", String.valueOf(lastCode.incrementAndGet()));
			fields.put("title", upload[0]);
			fields.put("sha1", upload[1]);
			fields.put("state", "REGISTERED");
			fields.put("owner", userCode);
			works.put(fields.get("code"), fields);
		}
		fields.put("profile", profile.getCode());
		for (String extra : new String[] { "license", "worktype", "language", "tags" }) {
			if (params.containsKey(extra)) {
				fields.put(extra, params.get(extra));
			}
		}
		return fields.get("code");
	}

	private void checkCode(Map<String, String> params, String field, List<? extends CodeableEntity> known)
			throws ApiException {
		String code = params.get(field);
		if (code != null && !known.contains(new CodeableEntity(code, null))) {
			throw new ApiException(StringUtils.capitalize(field) + "NotFound", "Work register: unknown " + field + " " + code);
		}
	}

	// Components called through GarraTixAPI.call

	/** The user's works whose bytes have the given SHA-1, as a list page. */
	public synchronized String searchByHash(String sha1, String user) {
		StringBuilder list = new StringBuilder();
		int total = 0;
		for (Map<String, String> fields : works.values()) {
			if (fields.get("sha1").equals(sha1) && fields.get("owner").equals(user)) {
				total++;
				list.append("<work>");
				for (String field : new String[] { "code", "state", "title" }) {
					list.append('<').append(field).append('>').append(StringEscapeUtils.escapeXml(fields.get(field)))
							.append("</").append(field).append('>');
				}
				list.append("</work>");
			}
		}
		return "<listpage><recordtotal>" + total + "</recordtotal><list>" + list + "</list></listpage>";
	}

	public String error(String errorId, String message) {
		return "<error><errorId>" + StringEscapeUtils.escapeXml(errorId) + "</errorId><errorMessage>"
				+ StringEscapeUtils.escapeXml(message) + "</errorMessage></error>";
	}
}
