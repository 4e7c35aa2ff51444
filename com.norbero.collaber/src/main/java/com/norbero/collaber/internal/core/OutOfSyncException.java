/*
 * Checked exception that holds only a message string and no other state.
 */
package com.norbero.collaber.internal.core;

public class OutOfSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public OutOfSyncException(String string) {
		super(string);
	}
}
