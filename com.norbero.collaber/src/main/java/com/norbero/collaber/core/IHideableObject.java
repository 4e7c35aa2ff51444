package com.norbero.collaber.core;

/**
 * Interface for objects which can be hidden from some members or roles. It is
 * used for network-wise objects like artifacts and folders.
 * <p>
 * A permissions service is supported.
 * </p>
 */

public interface IHideableObject extends IRestrictedObject {

	/**
	 * Permission id that gates the hideFrom and unhideFrom operations.
	 */
	public String PERMISSION_HIDE_OBJECT = "PERMISSION_HIDE_OBJECT";

	/**
	 * Hides this object for specified member, i.e. this object will not be
	 * visible in UI for this member. By default, all objects created on
	 * identity, are visible for all identity members in the space.
	 * 
	 * @param member
	 * @return
	 */
	public boolean hideFrom(IMember member);

	/**
	 * Hides this object for all identity roles, i.e. this object will not be
	 * visible in UI for members for all identities, who have asked role.
	 * 
	 * @param role
	 * @return
	 */
	public boolean hideFrom(IRole role);

	/**
	 * Shows this object again for the given member, i.e. this object will be
	 * visible by Collaber UI again.
	 * 
	 * @param member
	 * @return
	 */
	public boolean unhideFrom(IMember member);

	/**
	 * Shows this object again for the given role, i.e. this object will be
	 * visible by Collaber UI again.
	 * 
	 * @param role
	 * @return
	 */
	public boolean unhideFrom(IRole role);

	/**
	 * True if this object is hidden from any member or role. Compare isHiddenFromMe, which covers
	 * only the local identity.
	 */
	public boolean isHidden();

	/**
	 * Returns true, if this IHideableObject is hidden for particular identity
	 * 
	 * @return
	 */
	boolean isHiddenFromMe();

	/**
	 * Hide this object for particular identity (Only on local identity, so this
	 * has no effect on networking level)
	 * 
	 * @param flag
	 */
	void hideFromMe(boolean flag);

	/**
	 * @return the members this object is hidden from
	 */
	IMember[] getHideFromMembers();

	/**
	 * @return the roles this object is hidden from
	 */
	IRole[] getHideFromRoles();

	/**
	 * @return the space to which this object belong
	 */
	public ISpace getSpace();

}
