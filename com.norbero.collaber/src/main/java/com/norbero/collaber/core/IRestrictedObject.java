package com.norbero.collaber.core;

/**
 * Interface for Collaber space objects, which can be managed by permissions.
 * Involves management with access based on user roles in members hierarchy. It
 * is used for security purposes of the following functionality.
 * 
 * @see PermissionsService
 */

public interface IRestrictedObject {

	/**
	 * Returns the Permission registered in particular Restricted Object with
	 * specified ID of the Permission.
	 * 
	 * @param id
	 *            of the Permission.
	 * @return <code>IPermission</code>
	 */
	public IPermission getPermission(String id);

	/**
	 * Returns the List of Permissions registered for this IRestrictedObject.
	 * 
	 * @return List of permissions.
	 */
	public IPermission[] getPermissions();

}
