package com.norbero.collaber.core;

import java.util.Date;

/**
 * Interface for Collaber object, which can be modified by various members so
 * that the rights to modify can be granted or denied. It is used for
 * security purposes of the following functionality.
 * 
 * @see IArtifact
 */
public interface IModifiableObject {

	/**
	 * Returns the contact who has done last modification on this object
	 * 
	 * @return user who has made last modification on this object
	 */
	IContact getLastModifier();

	/**
	 * Returns the time and date when the info about this IModifiableObject was
	 * last modified.
	 * 
	 * @return get last modification date of info about this
	 *         {@link IModifiableObject}
	 */
	Date getLastModifiedDate();
}
