package com.norbero.collaber.core;

/**
 * Interface for classes which are responsible for filtering out messages in
 * IMessageHistoryManager depending on the current tab view.
 * 
 * 
 * @see IMessageHistoryManager#getInboxMessage()
 * @see IMessageHistoryManager#getOutboxMessage()
 */
public interface IMessageFilter {
	/**
	 * Returns the decision made by this filter depending on the identity passed
	 * to it and the message passed.
	 * 
	 * @param from
	 *            provides the identity associated with the collaber user.
	 * @param message
	 *            the message present in MessageHistory.
	 */
	boolean doFilter(IIdentity from, IMessage message);
}
