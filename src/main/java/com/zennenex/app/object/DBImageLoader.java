package com.zennenex.app.object;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader of the Universal Image Loader: http(s), file:// and assets:// load through the
 * base class; any other uri (e.g. "fakeURL") fails as an ordinary failed load.
 */
public class DBImageLoader extends BaseImageDownloader
{
	public DBImageLoader(Context context)
	{
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
	{
		throw new IOException("Unsupported image uri: " + imageUri);
	}
}
