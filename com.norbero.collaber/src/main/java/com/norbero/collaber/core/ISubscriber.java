package com.norbero.collaber.core;

/**
 * This interface represents a subscriber of a space object.
 * 
 */
public interface ISubscriber {

	/**
	 * Returns the contact behind this subscription to a space object.
	 */
	public IContact getContact();

}
