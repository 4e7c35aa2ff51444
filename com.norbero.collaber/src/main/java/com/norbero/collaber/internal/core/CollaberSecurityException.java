package com.norbero.collaber.internal.core;

/**
 * Defines a generic security exception for the security component.
 * 
 */
public class CollaberSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps e as the cause; the message becomes e.toString(), or null when e is null.
	 */
	public CollaberSecurityException(Exception e) {
		super(e);
	}

}
