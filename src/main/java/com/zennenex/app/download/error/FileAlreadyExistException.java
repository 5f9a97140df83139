/*
 * Download error type that only forwards its detail message to DownloadException.
 */
package com.zennenex.app.download.error;

public class FileAlreadyExistException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String detailMessage) {
		super(detailMessage);
	}

}
