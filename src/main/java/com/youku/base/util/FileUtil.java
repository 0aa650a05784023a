/*
 * Deletes files and directory trees and reads free and total space through StatFs, rounding sizes
 * down to whole MB.
 */
package com.youku.base.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * File and storage helpers of the download library. Sizes are in MB; a path that can't be read
 * gives 0.
 */
public class FileUtil {

	private static final long MB = 1024 * 1024;

	/**
	 * Deletes the file, or the directory with everything in it. True when it is gone.
	 */
	public static boolean deleteFile(File file) {
		// A null or missing file counts as already deleted, so the result is true.
		if (file == null || !file.exists()) {
			return true;
		}
		// listFiles gives null for a plain file or an unreadable directory, so those skip the
		// loop. Each child's result is ignored and only the final delete decides the return value,
		// which is false when a child could not be removed.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * Free space, in MB, of the storage that holds path.
	 */
	public static int readSDcardSize(String path) {
		try {
			// Integer division floors: 1,610,612,736 free bytes / 1,048,576 gives 1536 MB, and
			// anything under 1 MB gives 0.
			return (int) (new StatFs(path).getAvailableBytes() / MB);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * Total size, in MB, of the storage that holds path.
	 */
	public static int readSDcardTotalSize(String path) {
		try {
			return (int) (new StatFs(path).getTotalBytes() / MB);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static boolean isSDCardWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
