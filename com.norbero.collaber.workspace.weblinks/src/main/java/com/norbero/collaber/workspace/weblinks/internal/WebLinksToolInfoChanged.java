/*
 * A serializable record of a tool's name, description and last-modified date, with public fields
 * and no behavior.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import java.io.Serializable;
import java.util.Date;

public class WebLinksToolInfoChanged implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String description;
	public Date lastModifiedDate;
}
