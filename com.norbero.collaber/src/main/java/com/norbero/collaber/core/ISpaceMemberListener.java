package com.norbero.collaber.core;

/**
 * Listener for membership changes within one space: members added, deleted, or given a new role.
 */
public interface ISpaceMemberListener {

	/**
	 * Fired when a new member added in this space.
	 * 
	 * @param member
	 */
	public void memberAdded(IMember member);

	/**
	 * Fired when a member is deleted from this space.
	 * 
	 * @param member
	 */
	public void memberDeleted(IMember member);

	/**
	 * This is fired when role of particular member is changed.
	 * 
	 * @param member
	 */
	public void memberRoleChanged(IMember member);

}
