/*
 * Serializable snapshot of a DatabaseTool's name, description and last-modified date, copied once
 * in the constructor so it can travel without the tool.
 */
package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;
import java.util.Date;

public class DatabaseToolInfoChangedEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	String name;
	String description;
	Date lastModifiedDate;

	public DatabaseToolInfoChangedEvent(DatabaseTool tool) {
		this.name = tool.getName();
		this.description = tool.getDescription();
		this.lastModifiedDate = tool.getLastModifiedDate();

	}
}
