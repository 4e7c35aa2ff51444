/*
 * Serializable tool-data envelope that pairs a type code and the owning tool's ID with a nested
 * payload and a last-modified date. All values are set once in the constructor; only type and
 * lastModifiedDate can be written from outside.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;
import java.util.Date;

public class PollsToolData implements IToolData {

	private static final long serialVersionUID = 1L;
	public short type;
	private String toolId;
	private Serializable next;
	public Date lastModifiedDate;

	public PollsToolData(Serializable next, short type, String id,
			Date lastModifiedDate) {
		this.next = next;
		this.type = type;
		this.toolId = id;
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getToolID() {
		return toolId;
	}

	/**
	 * Widens the stored short type to int.
	 */
	public int getType() {
		return type;
	}

	public Serializable getNext() {
		return next;
	}

}
