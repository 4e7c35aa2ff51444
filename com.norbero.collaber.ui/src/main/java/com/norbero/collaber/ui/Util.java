package com.norbero.collaber.ui;

import java.util.regex.Pattern;

/**
 * File name, size and e-mail helpers for the UI.
 */
public class Util {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+"); //$NON-NLS-1$

	/**
	 * The text after the last dot of the name, without the dot; empty when there is none.
	 */
	public static String getExtension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
	}

	/**
	 * A byte count in the largest unit that keeps it at or above 1, e.g. 1536 gives "1.5 KB";
	 * without the unit only the number is returned.
	 */
	public static String sizeToString(long size, boolean withUnit) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		String number = unit == 0 ? String.valueOf(size) : String.format("%.1f", value); //$NON-NLS-1$
		return withUnit ? number + " " + UNITS[unit] : number; //$NON-NLS-1$
	}

	public static boolean isValidEmailAddress(String address) {
		return address != null && EMAIL.matcher(address.trim()).matches();
	}
}
