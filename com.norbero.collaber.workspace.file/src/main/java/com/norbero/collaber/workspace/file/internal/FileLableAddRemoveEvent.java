/*
 * Serializable event carrying a label and a short type code saying whether a public label was
 * added (0) or removed (1).
 */
package com.norbero.collaber.workspace.file.internal;

import java.io.Serializable;

/**
 * 
 * When public label added or removed then it fires event
 * 
 * 
 */
public class FileLableAddRemoveEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final short PUBLIC_LABEL_ADDED = 0;
	public static final short PUBLIC_LABEL_REMOVED = 1;
	/**
	 * The constructor stores any short here without checking it against the two constants.
	 */
	public short type;
	private String label;

	public FileLableAddRemoveEvent(String label, short type) {
		this.type = type;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
