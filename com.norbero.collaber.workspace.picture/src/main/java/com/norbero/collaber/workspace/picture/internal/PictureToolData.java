/*
 * Serializable record tying a payload to a tool ID, a short type code widened to int by getType,
 * and a last-modified date; the constructor sets all four, and only the date is public and mutable
 * afterwards.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;
import java.util.Date;

public class PictureToolData implements IToolData {

	private static final long serialVersionUID = 1L;

	private short type;

	private Serializable next;

	private String toolId;

	public Date lastModifiedDate;

	public PictureToolData(Serializable event, short type, String toolId,
			Date lastModifiedDate) {
		this.toolId = toolId;
		this.type = type;
		this.lastModifiedDate = lastModifiedDate;
		this.next = event;
	}

	@Override
	public String getToolID() {
		return this.toolId;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public Serializable getNext() {
		return this.next;
	}

}
