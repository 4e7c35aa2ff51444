package com.norbero.collaber.core;

/**
 * Common naming for roles and permissions. getName returns the internal id, while getDisplayName
 * is meant for the UI.
 */
public interface IRoleBase {
	/**
	 * Returns role string ID
	 * 
	 * @return role string value
	 */
	public String getName();

	public String getDescription();

	public String getDisplayName();

}
