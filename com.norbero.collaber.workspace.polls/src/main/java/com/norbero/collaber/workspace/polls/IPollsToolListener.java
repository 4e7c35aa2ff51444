package com.norbero.collaber.workspace.polls;

import com.norbero.collaber.core.IContact;

/**
 * Poll events carry the contact responsible, while toolModified carries only the tool and the
 * property name, with no contact.
 */
public interface IPollsToolListener {
	/**
	 * This will be notified when a Poll is added to the tool
	 * 
	 * @param poll
	 * @param user
	 */
	public void pollAdded(IPoll poll, IContact user);

	/**
	 * This will be notified when Poll is deleted from the tool
	 * 
	 * @param poll
	 * @param user
	 */
	public void pollDeleted(IPoll poll, IContact user);

	/**
	 * This will be notified when a Poll is modified
	 * 
	 * @param poll
	 * @param property
	 * @param user
	 */
	public void pollModified(IPoll poll, String property, IContact user);

	/**
	 * This method will get notified if tool got modified
	 * 
	 * @param tool
	 * @param property
	 */
	public void toolModified(IPollsTool tool, String property);
}
