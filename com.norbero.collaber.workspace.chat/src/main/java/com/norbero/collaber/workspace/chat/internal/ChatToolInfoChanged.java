/*
 * Serializable holder of a tool's name, description and last-modified date, with public fields and
 * no logic.
 */
package com.norbero.collaber.workspace.chat.internal;

import java.io.Serializable;
import java.util.Date;

public class ChatToolInfoChanged implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String description;
	public Date lastModified;

}
