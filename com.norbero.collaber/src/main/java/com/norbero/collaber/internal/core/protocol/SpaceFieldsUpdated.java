/*
 * Serializable set of updated space fields: name, last modified date, type and description.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;
import java.util.Date;

public class SpaceFieldsUpdated implements Serializable {

	private static final long serialVersionUID = 1L;

	public String spaceName;
	public Date lastModifiedDate;
	public String type;
	public String desc;

}
