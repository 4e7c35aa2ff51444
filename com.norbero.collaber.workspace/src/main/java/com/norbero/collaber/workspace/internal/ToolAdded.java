/*
 * Immutable serializable message naming the template of an added tool, with an optional nested
 * payload in next; both values are fixed at construction.
 */
package com.norbero.collaber.workspace.internal;

import java.io.Serializable;

public class ToolAdded implements Serializable {

	private static final long serialVersionUID = 1L;

	private String templateId;
	private Serializable next;

	public ToolAdded(String templateId, Serializable next) {
		this.templateId = templateId;
		this.next = next;
	}

	public String getToolTemplateId() {
		return templateId;
	}

	public Serializable getNext() {
		return next;
	}

}
