/*
 * A serializable holder for tool data: a payload, a tool ID and a type code, all set at
 * construction.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;

public class WebLinksToolData implements IToolData{

	private static final long serialVersionUID = 1L;
	private Serializable next;
	private String id;
	private int type;

	public WebLinksToolData(Serializable data, short type, String id) {
		this.type = type;
		this.next = data;
		this.id = id;
	}

	public Serializable getNext() {
		return next;
	}

	public String getToolID() {
		return id;
	}

	public int getType() {
		return type;
	}

}
