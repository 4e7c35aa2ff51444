/*
 * Plain serializable holder for a tool's new name, description and last-modified date.
 */
package com.norbero.collaber.workspace.polls.internal;

import java.io.Serializable;
import java.util.Date;

public class PollsToolInfoChanged implements Serializable {

	private static final long serialVersionUID = 1L;
	public String description;
	public String name;
	public Date lastmodifiedDate;

}
