package com.norbero.collaber.core;

/**
 * The implementers of this interface will be notified, if Chat Message has
 * arrived to Space.
 */
public interface ISpaceChatListener {

	/**
	 * This method will be called when new message has be arrived to the
	 * {@link ISpace}.
	 * 
	 * @param space
	 *            message has came to.
	 * @param member
	 *            message has came from.
	 * @param message
	 *            arrived to this Member.
	 */
	void gotMessage(ISpace space, IMember member, IMessage message);
}
