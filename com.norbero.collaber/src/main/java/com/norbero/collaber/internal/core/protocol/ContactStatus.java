/*
 * Serializable status snapshot of a contact, with status text, last seen text and a list of
 * extention strings.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;
	public String lastSeenStatus;
	public ArrayList<String> extentions;

	/**
	 * Stores the given list reference as is; both status strings stay null until assigned.
	 */
	public ContactStatus(ArrayList<String> extentions) {
		this.extentions = extentions;
	}

}
