package com.norbero.collaber.core;

/**
 * This is interface which listen added or removed or modified space
 * 
 */
public interface ISpaceListener {

	/**
	 * Invoke when some one create new space
	 * 
	 * @param space
	 */
	public void spaceCreated(ISpace space);

	/**
	 * Invoke when some one remove space
	 * 
	 * @param space
	 * @param deleted
	 */
	public void spaceRemoved(ISpace space, boolean deleted);

	/**
	 * Invoke when some one modify space
	 * 
	 * @param space
	 * @param modification
	 */
	public void spaceModified(ISpace space, String modification);
}
