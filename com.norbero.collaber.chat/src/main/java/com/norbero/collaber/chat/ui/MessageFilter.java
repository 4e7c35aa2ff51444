/*
 * Routes a message whose subject starts with "Chat" to its identity's ChatWindowManager and
 * returns false for it; any other message, including one with no subject, returns true.
 */
package com.norbero.collaber.chat.ui;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageFilter;

public class MessageFilter implements IMessageFilter {

	@Override
	public boolean doFilter(IIdentity identity, IMessage message) {
		if (message.getSubject() != null
				&& message.getSubject().startsWith("Chat")) {
			ChatWindowManager.getInstance(identity).dispatchMessage(message);
			return false;
		}
		return true;
	}
}
