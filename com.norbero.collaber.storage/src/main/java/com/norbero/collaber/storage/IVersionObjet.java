package com.norbero.collaber.storage;

/**
 * Gives the position in command history that this object has reached.
 */
public interface IVersionObjet {

	/**
	 * @return The version number the last applied command version/command history id
	 */
	long getCommandVersion();

}
