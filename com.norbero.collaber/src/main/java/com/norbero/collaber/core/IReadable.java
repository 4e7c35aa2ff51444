package com.norbero.collaber.core;

/**
 * Objects that implement this interface can be read or unread
 * 
 * 
 */
public interface IReadable {

	/**
	 * Property name used when the read state changes.
	 */
	public String PROPERTY_READ = "read_unread";

	boolean isRead();

	void setRead(boolean read);

}
