/*
 * Checked exception for access violations in the storage layer. All four constructors pass their
 * message and cause straight to Exception.
 */
package com.norbero.collaber.storage;

public class AccessVoilationException extends Exception {

	public AccessVoilationException() {
		super();
	}

	public AccessVoilationException(String message) {
		super(message);
	}

	public AccessVoilationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessVoilationException(Throwable cause) {
		super(cause);
	}

}
