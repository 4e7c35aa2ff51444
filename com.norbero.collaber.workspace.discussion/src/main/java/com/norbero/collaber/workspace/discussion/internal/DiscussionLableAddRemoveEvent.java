/*
 * Serializable record of one label change, holding the label id and a type code taken from the
 * three constants below.
 */
package com.norbero.collaber.workspace.discussion.internal;

import java.io.Serializable;

public class DiscussionLableAddRemoveEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final short PUBLIC_LABEL_REMOVED = 0;
	public static final short PUBLIC_LABEL_ADDED = 1;
	public static final short PUBLIC_LABEL_MODIFIED = 2;
	/**
	 * defines the type of Event
	 */
	public short type;
	/**
	 * label id
	 */
	private String label;

	/**
	 * Leaves label null and type 0, which reads as PUBLIC_LABEL_REMOVED.
	 */
	public DiscussionLableAddRemoveEvent() {

	}

	public DiscussionLableAddRemoveEvent(String label, short type) {
		this.label = label;
		this.type = type;
	}

	/**
	 * gets the label id
	 * 
	 * @return
	 */
	public String getLabel() {
		return label;
	}
}
