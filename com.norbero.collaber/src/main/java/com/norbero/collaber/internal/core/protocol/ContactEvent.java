/*
 * Serializable contact event holding a short type next to instance codes 1 to 5 for added,
 * deleted, device added, device removed and details changed, with fields naming the contact,
 * device, date and details.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.utils.ContactDetails;

import java.io.Serializable;
import java.util.Date;

public class ContactEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public short type;
	public final short DELETED = 2;
	public final short ADDED = 1;
	public final short DEVICE_ADDED = 3;
	public final short DEVICE_REMOVED = 4;
	public final short DETAILS_CHANGED = 5;

	public String contactId;
	private String id;
	public Date date;
	public String deviceId;
	public ContactDetails details;

}
