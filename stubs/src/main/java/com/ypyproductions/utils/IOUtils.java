// Replacement of the ypyproductions helper library (not served by any registry), written from its callers.
package com.ypyproductions.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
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
		try {
			return readAll(new FileInputStream(mFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean writeString(String dirPath, String fileName, String content) {
		File mDir = new File(dirPath);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(mDir, fileName));
			try {
				out.write(content.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** The asset's content, or null when it is missing. */
	public static String readStringFromAssets(Context mContext, String fileName) {
		try {
			return readAll(mContext.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Reads the stream to its end as UTF-8, then closes it. */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
