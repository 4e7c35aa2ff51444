package com.norbero.collaber.utils;

import java.io.File;
import java.security.SecureRandom;

public class SecureUtils {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	private SecureUtils() {
	}

	/**
	 * @return a new random id of 40 characters out of [0-9a-z], the size of
	 *         every id field on the wire.
	 */
	public static String createID() {
		char[] id = new char[40];
		for (int i = 0; i < id.length; i++) {
			id[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
		}
		return new String(id);
	}

	/**
	 * Deletes a file or a directory with everything in it.
	 * 
	 * @return true if it is gone
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete() || !dir.exists();
	}
}
