/*
 * Serializable message pairing a status string with a contact id.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class StatusEvent implements Serializable{
	private static final long serialVersionUID = 1L;
	public String status;
	public String contactId;
}
