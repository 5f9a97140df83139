// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {

	/** The named folder in the external cache dir, or in the internal one when there is none. */
	public static File getDiskCacheDir(Context mContext, String uniqueName) {
		File mCacheDir = mContext.getExternalCacheDir();
		if (mCacheDir == null) {
			mCacheDir = mContext.getCacheDir();
		}
		return new File(mCacheDir, uniqueName);
	}

	/** The file's content, or null when it is missing or unreadable. */
	public static String readString(Context mContext, String dirPath, String fileName) {
		File mFile = new File(dirPath, fileName);
		if (!mFile.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(mFile);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return null;
	}

	public static boolean writeString(String dirPath, String fileName, String content) {
		File mDir = new File(dirPath);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(mDir, fileName));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		return false;
	}

	/** The asset's content, or null when it is missing. */
	public static String readStringFromAssets(Context mContext, String fileName) {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(fileName);
			return readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return null;
	}

	private static void close(Closeable mCloseable) {
		if (mCloseable != null) {
			try {
				mCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
