package com.norbero.collaber.internal.core;

/**
 * {@link Invitation} class
 * 
 * it holds the invitation type codes
 * 
 * 
 */
public abstract class Invitation {

	/**
	 * Invitation type codes; each value must stay unique among these constants.
	 */
	public static final short SPACE_INVITATION = 1;

	public static final short SPACE_INVITATION_REPLY = 2;

	public static final short CONFERENECE_INVITATION = 3;

	public static final short CONFERENECE_INVITATION_REPLY = 4;

	public static final short SPACE_META_DATA = 5;

}
