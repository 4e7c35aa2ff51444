/*
 * Role linked to a parent role, which can say whether it may invite as another role.
 */
package com.norbero.collaber.core;

public interface IRole extends IRoleBase {

	public IRole getParent();

	public boolean canInviteAs(IRole role);
}
