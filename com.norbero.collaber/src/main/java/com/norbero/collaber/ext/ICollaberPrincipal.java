/*
 * Adds an ID and a type to java.security.Principal; the MEMBER and GROUP constants name the types.
 */
package com.norbero.collaber.ext;

import java.security.Principal;

public interface ICollaberPrincipal extends Principal {

	public static final String MEMBER = "MEMBER";
	public static final String GROUP = "GROUP";

	public String getID();

	public String getPrincipleType();
}
