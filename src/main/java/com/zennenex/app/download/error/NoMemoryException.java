/*
 * Another download error type that only passes its detail message to DownloadException.
 */
package com.zennenex.app.download.error;

public class NoMemoryException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public NoMemoryException(String detailMessage) {
		super(detailMessage);
	}

}
