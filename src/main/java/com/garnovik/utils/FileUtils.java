package com.garnovik.utils;

import android.os.Environment;

import java.io.File;

/**
 * Reports whether external storage is mounted. It also creates a directory and any missing parents
 * when the path does not exist yet.
 */
public class FileUtils {

	/**
	 * 是否有可用的外部存储
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建文件夹（含上级目录）
	 */
	public static void createFile(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
