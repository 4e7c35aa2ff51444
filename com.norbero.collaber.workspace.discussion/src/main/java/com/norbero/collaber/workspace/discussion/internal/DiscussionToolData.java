/*
 * Serializable IToolData holder for a discussion tool's id, type code and chained payload, plus a
 * publicly writable last-modified date.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;
import java.util.Date;

public class DiscussionToolData implements IToolData {

	private static final long serialVersionUID = 1L;
	/**
	 * Returned unchanged by getNext, so callers share this object.
	 */
	private Serializable next;
	private String toolId;
	/**
	 * Kept as a short and widened to int by getType, so every stored value comes back unchanged.
	 */
	private short type;
	public Date lastModifiedDate;

	public DiscussionToolData(Serializable nextObject, short toolType,
			String id, Date lastModifiedDate) {
		this.next = nextObject;
		this.toolId = id;
		this.type = toolType;
		this.lastModifiedDate = lastModifiedDate;
	}

	@Override
	public String getToolID() {
		return toolId;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public Serializable getNext() {
		return next;
	}
}
