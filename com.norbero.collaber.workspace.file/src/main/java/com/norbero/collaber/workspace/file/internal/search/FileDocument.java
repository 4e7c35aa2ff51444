/*
 * Holds nothing; its private constructor blocks instances from other classes.
 */
package com.norbero.collaber.workspace.file.internal.search;

public class FileDocument {

	private FileDocument() {
		// Explicitly empty
	}

}
