/*
 * Immutable serializable message identifying a removed tool by template id and tool id; the
 * constructor takes the template id first, then the tool id.
 */
package com.norbero.collaber.workspace.internal;

import java.io.Serializable;

public class ToolRemoved implements Serializable {

	private String toolId;
	private String templateId;
	private static final long serialVersionUID = 1L;

	public ToolRemoved(String toolTemplateId, String id) {
		this.templateId = toolTemplateId;
		this.toolId = id;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getToolId() {
		return toolId;
	}

}
