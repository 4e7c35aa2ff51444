package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.storage.Command;

/**
 * Any collaboration object should have an ancestor that implement
 * {@link ISpaceObject}, such as {@link ICollaberSpace} and
 * {@link Permission}.
 * 
 */
public interface ISpaceObject {

	/**
	 * This object will be requesting to serialize the data object to transfer
	 * to other spaces
	 * 
	 * @param to
	 *            -- The destination space
	 * @param sequence
	 *            -- The messages that are after this sequence from other
	 *            members shouldn't be encrypted. So, this space should not
	 *            encrypt the packet
	 * @return DataObject that can be transferred
	 */
	public Command getCommand(String to, long sequence);

	/**
	 * This method will be called on the recipient
	 * 
	 * @param packet
	 *            -- packet that is received
	 * @param member
	 *            -- sender member of this packet
	 * @return whether the packet is processed or not
	 */
	public boolean processCommand(Command packet, IMember member);

	/**
	 * This method will be called to send a packet to other members after this
	 * need to be called recursively up the chain.
	 * 
	 * @param packet
	 *            packet that needs to be send to other members
	 * @param collaberObject
	 *            obj that created the packet that needs to be send to other
	 *            members
	 */
	public void sendCommand(Command packet, ISpaceObject collaberObject);

	/**
	 * Recursively called to find real current user.
	 * 
	 * @return current user of this object
	 */
	public IMember getIdentityMember();

	/**
	 * This module's identity will be used in serialization and encryption.
	 * 
	 * @return module that need to be used as identity
	 */
	public ISpaceObject getParent();

}
