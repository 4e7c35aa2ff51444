package com.norbero.collaber.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A lookup service used by IIdentity.searchContacts to find contacts.
 */
public interface IContactDirectory extends IAdaptable {	
	/**
	 * Returns unique identifier for this directory
	 * 
	 * @return identifier of this directory
	 */
	public String getID();
	
	/**
	 * Human-readable name and description of the directory, meant for display.
	 */
	public String getName();
	
	public String getDescription();
}
