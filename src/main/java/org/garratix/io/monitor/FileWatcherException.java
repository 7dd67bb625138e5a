package org.garratix.io.monitor;

/**
 * File watching exception.
 * 
 * 
 */
public class FileWatcherException extends Exception {

    /**
     * Constructs a new <code>FileWatcherException</code> without detail message.
     */
    public FileWatcherException() {
    }
    
    /**
     * Constructs a new <code>FileWatcherException</code>.
     * 
     * @param message   the detail message
     */
    public FileWatcherException(String message) {
        // Checked exception, so callers must catch or declare it.
        super(message);
    }
    
    /**
     * Constructs a new <code>FileWatcherException</code>.
     * 
     * @param cause   the <code>Throwable</code> that caused this 
     *                <code>FileWatcherException</code> to be thrown
     */
    public FileWatcherException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs a new <code>FileWatcherException</code>.
     * 
     * @param message   the detail message
     * @param cause     the <code>Throwable</code> that caused this 
     *                  <code>FileWatcherException</code> to be thrown
     */
    public FileWatcherException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
