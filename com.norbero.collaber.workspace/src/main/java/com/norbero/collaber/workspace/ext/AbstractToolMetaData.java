/*
 * Serializable snapshot of an AbstractTool's name, description, id and template id, read back by
 * AbstractTool's metadata constructor.
 */
package com.norbero.collaber.workspace.ext;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.workspace.IToolMetaData;

import java.util.Date;

public class AbstractToolMetaData extends AbstractSpaceObjectMetadata
		implements IToolMetaData {

	private static final long serialVersionUID = 1L;

	public String name;
	public String desc;
	public String id;
	public String templateID;

	public AbstractToolMetaData(AbstractTool tool) {
		super(tool);
		this.name = tool.getName();
		this.desc = tool.getDescription();
		this.id = tool.getID();
		// The tool must have a template, because a null template throws NullPointerException here.
		this.templateID = tool.getToolTemplate().getID();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getDescription() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public String getOwnerID() {
		return creatorID;
	}

	public String getToolID() {
		return id;
	}

	public String getToolTemplateID() {
		return templateID;
	}
}
