/*
 * Wraps a Serializable payload with a short type code, where STATUE_EVENT is 1 and EXTENTION_DATA
 * uses Short.MAX_VALUE.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class ContactData implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final short STATUE_EVENT = 1;
	public static final short EXTENTION_DATA = Short.MAX_VALUE;

	public short type;
	public Serializable next;

	public ContactData(Serializable data, short type) {
		this.next = data;
		this.type = type;
	}

	/**
	 * Widens the stored short code to int.
	 */
	public int getType() {
		return type;
	}

	public Serializable getNext() {
		return next;
	}

}
