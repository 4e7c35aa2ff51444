/*
 * Serializable notice that a contact was added, carrying the contact's details and a date.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.utils.ContactDetails;

import java.io.Serializable;
import java.util.Date;

public class ContactAddedEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	public ContactDetails details;
	public Date date;

}
