package com.norbero.collaber.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
	// running total of a folder walk, reset by initFolderSize()
	private static long folderSize;

	private FileUtils() {
	}

	/**
	 * Copies src to dest, replacing dest. Missing parent folders of dest are
	 * created.
	 * 
	 * @return true if the copy succeeded
	 */
	public static boolean copyFile(File src, File dest) {
		try {
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(src.toPath(), dest.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteDir(File dir) {
		return SecureUtils.deleteDir(dir);
	}

	public static void initFolderSize() {
		folderSize = 0;
	}

	/**
	 * Opens the folder in the desktop's file manager.
	 */
	public static void openFolder(String path) {
		String os = System.getProperty("os.name").toLowerCase();
		String cmd = os.startsWith("windows") ? "explorer" : os
				.startsWith("mac") ? "open" : "xdg-open";
		try {
			new ProcessBuilder(cmd, new File(path).getAbsolutePath()).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
