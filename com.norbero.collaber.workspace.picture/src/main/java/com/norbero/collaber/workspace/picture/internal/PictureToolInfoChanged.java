/*
 * Serializable carrier of a tool's name, description and last-modified date, as public fields
 * without behavior.
 */
package com.norbero.collaber.workspace.picture.internal;

import java.io.Serializable;
import java.util.Date;

public class PictureToolInfoChanged implements Serializable{

	private static final long serialVersionUID = 1L;

	public String name;
	
	public String description;
	
	public Date lastModifiedDate;

	
}
