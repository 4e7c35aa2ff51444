/*
 * Carries one tool update: a serializable payload, a type code, the tool id and a last-modified
 * date, exposed through the IToolData getters. Only lastModifiedDate is public and can change
 * after construction.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;
import java.util.Date;

public class ChatToolData implements IToolData {

	private static final long serialVersionUID = 1L;
	private Serializable obj;
	private int type;
	private String toolId;
	public Date lastModifiedDate;

	public ChatToolData(Serializable obj, int type, String id,
			Date lastModifiedDate) {
		this.toolId = id;
		this.type = type;
		this.obj = obj;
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
		return obj;
	}

}
