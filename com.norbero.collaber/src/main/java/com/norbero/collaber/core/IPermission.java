/*
 * Named permission holding role names as strings, with checks against either a role name or a
 * member.
 */
package com.norbero.collaber.core;

import java.util.Collection;

public interface IPermission extends IRoleBase {
	public boolean addRole(String role);

	public boolean removeRole(String role);

	public boolean check(String role);

	public boolean check(IMember member);

	public Collection<String> getRoles();
}
