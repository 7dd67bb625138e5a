/*
 * Describes one file queued for registration: its path, content digest, assigned code, lifecycle
 * state, and per-run progress and error details. The entity id starts as the file path and is
 * replaced by the digest once a non-blank one is set, while equals and hashCode stay on the path.
 * State and progress setters broadcast changes through PropertyChangeSupport, which exists only
 * after init() runs. Fields marked transient hold per-run data such as the parent folder, the
 * progress and the Future of the running task.
 */
package org.garratix.art.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;

public class FileRegistration extends AbstractEntity {
    
    public static final String PROGRESS_PROPERTY = "progress";
    public static final String STATE_PROPERTY = "state";
    
    // File Info
    private transient File fileObject;
    private String file;
    private String digest;
    private String code;
    
    // Process Transient Info
    private transient String errorCode;
    private transient String errorMessage;
    private transient int progress;
    private transient int index;
    private transient FolderRegistration parent;
    
    // State
    private RegistrationState state;
    
    // Thread
    private transient Future<FileRegistration> futureResultTaskMonitor;
    
    // Event support
    protected transient PropertyChangeSupport changeSupport;

    /**
     * New registrations start in PENDING.
     */
    public FileRegistration(String file) {
        this(file, RegistrationState.PENDING);
    }

    public FileRegistration(String file, RegistrationState state) {
        this.file = file;
        // The path serves as the id until setDigest supplies a non-blank digest.
        setId(file);
        this.state = state;
    }

    @Override
    protected void init() {
        // changeSupport is transient and assigned only here, so the listener methods and the state
        // and progress setters need init() to have run first.
        changeSupport = new PropertyChangeSupport(this);
        super.init();
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(property, listener);
    }

    /**
     * Returns null instead of throwing when the path is a directory or does not exist, since
     * isFile is then false. A null argument throws NullPointerException, and resolving the
     * canonical path can throw IOException.
     */
    public static FileRegistration createFrom(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("null file");
        }
        FileRegistration fileRegistration = null;
        if (file.isFile()) {
            fileRegistration = FileRegistration.createFrom(file.getCanonicalPath());
        }
        return fileRegistration;
    }

    public static FileRegistration createFrom(String filePath) throws IOException {
        return new FileRegistration(filePath);
    }

    public String getFile() {
        return file;
    }

    public File getFileObject() {
        // Built lazily from the path on first call and reused afterwards.
        if (fileObject == null) {
            fileObject = new File(file);
        }
        return fileObject;
    }

    public void setParent(FolderRegistration parent) {
        this.parent = parent;
    }

    public FolderRegistration getParent() {
        return parent;
    }

    public RegistrationState getState() {
        return state;
    }

    public void setState(RegistrationState state) {
        RegistrationState old = this.state;
        this.state = state;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // setting the same state twice notifies listeners only once.
        changeSupport.firePropertyChange(STATE_PROPERTY, old, state);
    }

    public void setProgress(int progress) {
        int old = this.progress;
        this.progress = progress;
        // Values are boxed for the event. On a fresh object, setProgress(40) fires 0 to 40, and a
        // second setProgress(40) fires nothing.
        changeSupport.firePropertyChange(PROGRESS_PROPERTY, old, progress);
    }

    public int getProgress() {
        return progress;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        // A blank or null digest is still stored, but it leaves the id unchanged.
        if (StringUtils.isNotBlank(digest)) {
            setId(digest);
        }
        this.digest = digest;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Holds the Future of the task processing this file; hasTaskMonitor only checks whether one
     * has been set.
     */
    public Future<FileRegistration> getTaskMonitor() {
        return futureResultTaskMonitor;
    }

    public void setTaskMonitor(Future<FileRegistration> futureResultTaskMonitor) {
        this.futureResultTaskMonitor = futureResultTaskMonitor;
    }

    public boolean hasTaskMonitor() {
        return futureResultTaskMonitor != null;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[file:" + file + ",state:" + state + "]";
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the path, so two registrations of the same file are equal
        // even after their ids become different digests.
        return file.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The exact-class check means an instance of a subclass never equals a plain
        // FileRegistration.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FileRegistration other = (FileRegistration) obj;
        if ((this.file == null) ? (other.file != null) : !this.file.equals(other.file)) {
            return false;
        }
        return true;
    }
}
