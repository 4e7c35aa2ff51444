/*
 * Serializable message carrying a tool's new name, description text and last-modified date. The
 * values are set once in the constructor and afterwards only read through the getters.
 */
package com.norbero.collaber.workspace.calendar.internal;

import java.io.Serializable;
import java.util.Date;

public class ToolInfoChangedEvent implements Serializable {
	private String name;
	private String discribtion;
	private Date lastModifiedDate;

	public ToolInfoChangedEvent(String name, String discribtion,
			Date lastModifiedDate) {
		this.name = name;
		this.discribtion = discribtion;
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getDiscribtion() {
		return discribtion;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getName() {
		return name;
	}

}
