/*
 * Stores each entity as its own XStream XML file, named by the entity id, in a folder under the
 * application folder named after the lower-cased simple class name. save writes through
 * getOutputStream and finish, and find reads through getInputStream. Both streams are wrapped in
 * gzip only when useGzip is set, so files must be read with the same setting they were written
 * with. findAll lists the folder's file names as ids, and remove deletes the matching file.
 */
package org.garratix.dao;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringUtils;
import org.garratix.api.util.IOHelper;
import org.garratix.art.ARTService;
import org.garratix.art.model.AbstractEntity;
import org.garratix.io.monitor.FileUtil;
import org.garratix.util.OS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStorageDAO<T extends AbstractEntity> {

	protected static final Logger log = LoggerFactory.getLogger(AbstractStorageDAO.class);

	private File storage;
	private Class<T> clazz;

	/**
	 * Private and only ever false in this class, so files are written and read as plain XML.
	 */
	private boolean useGzip = false ;

	@SuppressWarnings("unused")
	private AbstractStorageDAO() {
	}

	public AbstractStorageDAO(Class<T> clazz) {
		this.clazz = clazz;
		String appFolder = ARTService.getInstance().getAppFolder().getPath();

		// For example, an entity class named Profile gets the folder "profile" inside the app
		// folder, so the service must already know its app folder.
		storage = FileUtil.createFolderOrFail(appFolder, clazz.getSimpleName().toLowerCase());
	}

	public void remove(T entity) {
		log.debug("remove {}", entity);
		remove(entity.getId());
	}

	public void remove(String id) {
		log.debug("remove {}", id);
		File entityFile = getEntityFile(id);
		try {
			// Missing files and directories are skipped, so removing an unknown id does nothing.
			if (entityFile.exists() && entityFile.isFile())
				entityFile.delete();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void save(T entity) {
		log.debug("save {}", entity);
		File entityFile = getEntityFile(entity.getId());
		XStream xs = new XStream();
		OutputStream os = null;
		Writer writer = null;
		try {
			os = getOutputStream(entityFile);
			// Assigning writer inline lets the finally block close it even if toXML fails partway
			// through.
			xs.toXML(entity, writer = new OutputStreamWriter(os));
		} catch (Exception e) {
			// Any failure while opening or serialising is rethrown as DAOException.
			throw new DAOException(e);
		} finally {
			if (os != null)
				finish(os);

			if (writer != null)
				IOHelper.closeQuietly(writer);
		}
	}

	protected OutputStream getOutputStream(File entityFile) throws IOException {
		OutputStream out = new FileOutputStream(entityFile);
		if (useGzip) {
			out = new GZIPOutputStream(out);
		}
		return out;
	}

	protected void finish(OutputStream os) {
		try {
			// A gzip stream has to be finished so that its trailer is written, while plain file
			// streams are only flushed; errors are logged rather than thrown, so cleanup in the
			// caller continues.
			if(os instanceof GZIPOutputStream) {
				((GZIPOutputStream) os).finish();
			}
			os.flush();
		} catch (Exception ex) {
			log.error("Finishing OutputStream", ex);
		}
	}

	protected InputStream getInputStream(File entityFile) throws IOException {
		InputStream in = new FileInputStream(entityFile);
		if (useGzip) {
			in = new GZIPInputStream(in);
		}
		return in;
	}

	/**
	 * Unlike findAll's filter, this check is true for any existing path, including a directory or
	 * a hidden file.
	 */
	public boolean exists(String id){
		log.debug("exists " + id);
		return getEntityFile(id).exists();
	}

	@SuppressWarnings("unchecked")
	public T find(String id) {
		log.debug("find {}", id);
		File entityFile = getEntityFile(id);
		// A missing file yields null rather than an exception.
		if (!entityFile.exists()) {
			return null;
		}

		XStream xs = new XStream();
		T entity = null;
		Reader reader = null;
		try {
			entity = (T) xs.fromXML(reader = new InputStreamReader(getInputStream(entityFile)));
		} catch (IOException e) {
			log.warn("Failed loading entity {}:{}", id,e);
		} catch (StreamException e) {
			log.warn("Failed loading entity {}:{}", id,e);
		} catch (Throwable e) {
			throw new DAOException(e);
		} finally {
			if (reader != null)
				IOHelper.closeQuietly(reader);
		}

		return entity;
	}

	public List<String> findAll() {
		log.debug("find all");
		List<String> result = new LinkedList<String>();
		// Each accepted file name is itself an id, because save names files by id.
		for (String id : storage.list(getStorageFilter())) {
			result.add(id);
		}
		return result;
	}

	private FilenameFilter getStorageFilter() {
		return new FilenameFilter() {
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				boolean accept = file.isFile() && !file.isHidden() && file.canRead();
				// skip backup files on Unix
				if (accept && OS.isUnix()) {
					// For example, "abc~" is skipped on Unix and "abc" is listed; on other systems
					// both are listed.
					if (file.getName().trim().endsWith("~")) {
						accept = false;
					}
				}
				return accept;
			}
		};
	}

	private File getEntityFile(String id) {
		// Null or empty ids fail here with DAOException before any stream is opened; all other ids
		// are used unchanged as file names.
		if (StringUtils.isEmpty(id)) {
			throw new DAOException("empty id ");
		}

		File entityFile = new File(storage, id);
		return entityFile;
	}
}
