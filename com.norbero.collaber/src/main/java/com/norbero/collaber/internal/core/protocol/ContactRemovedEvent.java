/*
 * Serializable record of a removed contact: its ID and the removal date.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;
import java.util.Date;

public class ContactRemovedEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	public String contactId;
	public Date removedDate;

}
