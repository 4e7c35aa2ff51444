/*
 * Serializable message carrying a public label and whether it was added or removed; it holds no
 * poll reference.
 */
package com.norbero.collaber.workspace.polls.internal;

import java.io.Serializable;

public class PollPublicLabelAddedOrRemoved implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final short PUBLIC_LABEL_ADDED = 0;
	public static final short PUBLIC_LABEL_REMOVED = 1;
	/**
	 * Holds PUBLIC_LABEL_ADDED or PUBLIC_LABEL_REMOVED by convention; it is public and not
	 * validated.
	 */
	public short type;
	private String label;

	public PollPublicLabelAddedOrRemoved(String label, short type) {
		this.label = label;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}
}
