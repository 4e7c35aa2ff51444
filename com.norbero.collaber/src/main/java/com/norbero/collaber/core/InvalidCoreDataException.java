package com.norbero.collaber.core;

/**
 * Checked exception for core data that fails validation; it carries only a message.
 */
public class InvalidCoreDataException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new InvalidCoreDataException.
	 * 
	 * @param msg
	 */
	public InvalidCoreDataException(String msg) {
		super(msg);
	}
}
