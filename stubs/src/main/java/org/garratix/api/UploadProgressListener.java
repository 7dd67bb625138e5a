/*
 * Stand-in for the registration service's client library, which can't be had here: told how far
 * an upload has gone.
 */
package org.garratix.api;

public interface UploadProgressListener {

	void uploadProgress(int percent, long offset, long size);
}
