package com.norbero.collaber.core;

import com.norbero.collaber.internal.core.CollaberMessage;

/**
 * This is an interface which will be implemented in order to keep record of
 * history of messages sent and received via this collaber system or to
 * red/unread the messages.
 * <p>
 * History of Messages sent or received via this collaber system can be displayed
 * in the form of Inbox and Outbox. It is also possible to change there
 * state(move from Inbox to Outbox and Vice-versa), fetch them and delete all
 * the messages belonging to the respective user whenever required.
 * </p>
 */

public interface IMessageHistoryManager {

	/**
	 * Selectors for the two message lists: 0 is the inbox and 1 is the outbox.
	 */
	short MESSAGES_INBOX = 0;
	short MESSAGES_OUTBOX = 1;

	/**
	 * It retrieves the IMessage sent to other IContact.(or) this method will
	 * return list of IMessages sent to the IContacts from the Identity
	 * 
	 * @see IIdentity
	 * @return IMessages sent to the IContact, Otherwise null.
	 * */

	public IMessage[] getInboxMessage();

	/**
	 * It retrieves the IMessages of the outbox.
	 * 
	 * @see IMessage
	 * @see IContact
	 * @return IMessages to be sent to the IContact, Otherwise null.
	 * */

	public IMessage[] getOutboxMessage();

	/**
	 * Returns the identity owning this message history.
	 * 
	 * @return the identity
	 */
	public IIdentity getIdenttity();

	/**
	 * It deletes the IMessage which is specified.
	 * 
	 * @param message
	 *            whose the IMessage to be deleted.
	 */

	public void deleteMessage(IMessage message);

	/**
	 * It adds a Message Listener to the List, so, before any Message is
	 * triggered the listener wont be notified.
	 * 
	 * @param listener
	 *            to be added to the List
	 * */

	public void addMessageHistoryListener(IMessageHistoryListener listener);

	/**
	 * It removes a Message Listener to the List, so, after any message is
	 * triggered the listener wont be notified.
	 * 
	 * @param listener
	 *            to be removed from the List
	 * */

	public void removeMessageHistoryListener(IMessageHistoryListener listener);

	/**
	 * It returns the Message instance specified with specific ID.
	 * 
	 * @param ID
	 *            is used to retrieve message instance.
	 * @return instance of {@link CollaberMessage}
	 */
	public CollaberMessage getMessage(String ID);

	/**
	 * It returns the message Count which is not Read.
	 * 
	 * @return integer count.
	 */
	public int getUnreadMessagesCount();

}
