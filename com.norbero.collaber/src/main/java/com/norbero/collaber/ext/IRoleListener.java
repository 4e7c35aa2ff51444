package com.norbero.collaber.ext;

import com.norbero.collaber.core.IRole;

/**
 * Role listener will be informed about the addition and removal of any role.
 * 
 * 
 */
public interface IRoleListener {

	/**
	 * copyPermissionsFrom names the role whose permissions the new role inherits.
	 */
	void roleAdded(IRole role, IRole copyPermissionsFrom);

	void roleRemoved(IRole role);

}
