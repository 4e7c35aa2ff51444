package com.norbero.collaber.utils;

public class IDFactory {
	private IDFactory() {
	}

	/**
	 * @return a new 40 character id (see {@link SecureUtils#createID()})
	 */
	public static String createID() {
		return SecureUtils.createID();
	}
}
