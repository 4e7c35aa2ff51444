package com.norbero.collaber.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Describes a template a space is built from; AbstractSpaceMetaData records its getID value as the
 * space's template id.
 */
public interface ISpaceTemplate extends IAdaptable {
	/**
	 * Returns the name of this template.
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * Returns the description of this template.
	 * 
	 * @return String
	 */
	public String getDesctioption();

	/**
	 * Returns the globally unique id for this template.
	 * 
	 * @return String
	 */
	public String getID();

	/**
	 * Returns the version of this template.
	 * 
	 * @return String
	 */
	public String getVersion();

}
