package com.zennenex.app.download.error;

/**
 * Base class of the download errors.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}

}
