/*
 * Serializable record of a member's name, role and public key bytes.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;

public class SpaceMemberData implements Serializable {
	public String memberName;
	public String memberRole;
	public byte[] publicDHKey;
}
