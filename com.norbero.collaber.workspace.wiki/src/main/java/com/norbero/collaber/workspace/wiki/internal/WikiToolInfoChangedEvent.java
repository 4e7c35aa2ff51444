/*
 * Copies a wiki tool's name and description into public fields at construction, alongside whatever
 * the base class records from the tool.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

public class WikiToolInfoChangedEvent extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	public WikiToolInfoChangedEvent(WikiTool tool) {
		super(tool);
		this.name = tool.getName();
		this.description = tool.getDescription();
	}

	public String name;
	public String description;
}
