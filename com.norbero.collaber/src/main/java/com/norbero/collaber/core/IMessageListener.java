package com.norbero.collaber.core;

import com.norbero.collaber.utils.MessageEvent;

/**
 * This is an interface which will be implemented in order to listen for Message
 * in this collaber sytem. This interface provides the reference of newly Received
 * Message to the implementers.
 * <p>
 * It provides an part of the NotificationService, which generates the
 * Toast(Pop-Up) and ToolTip.
 * </p>
 */

public interface IMessageListener {

	/**
	 * This method will be call back when somebody have sent message to the
	 * identity which have added the listener to it.
	 * 
	 * @param message
	 *            in this Method contains latest arrived Message.
	 */
	public void gotMessage(MessageEvent message);
}
