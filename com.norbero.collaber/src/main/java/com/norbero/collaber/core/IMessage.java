package com.norbero.collaber.core;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A message between contacts. READ and UNREAD are read flags, while SENDING through RECEIVED are
 * delivery states.
 */
public interface IMessage extends IAdaptable {

	/**
	 * The read flags, 0x01 and 0x02, do not overlap the delivery states, which run from 0x04 to
	 * 0x07.
	 */
	final public static byte READ = 0x01;
	final public static byte UNREAD = 0x02;

	/**
	 * Delivery states. getMessageState returns a short, so these byte values are widened when
	 * compared.
	 */
	final public static byte SENDING = 0x04;
	final public static byte SENT = 0x05;
	final public static byte OPENED = 0x06;
	final public static byte RECEIVED = 0x07;

	/**
	 * Adds new attachment the given file to the message. The file will be
	 * uploaded into Attachment server and its identifier will be stored into
	 * attachment
	 * 
	 * @param file
	 *            represents the file which should be added as attachment
	 */
	public void addAttacment(File file);

	/**
	 * Adds new attachment the given attachment instance to the message.
	 * 
	 * @param attachment
	 *            attachment instance to be added
	 */
	public void addAttacment(IAttachment attachment);

	/**
	 * Sets messageContent with specified String data.
	 */
	public void setMessage(String message);

	/**
	 * Removes the attachment from the list of attachment files. If valid index
	 * is specified, the attachment on this index is removed from the list.
	 * Otherwise <code> NoSuchAttachmentException </code> is thrown.
	 */
	public void removeAttachment(int index);

	/**
	 * Gets the message content (String data)
	 * 
	 * @return message content specified in String data type.
	 */
	public String getMessageContent();

	/**
	 * Returns the date when this message has been sent.
	 * 
	 * @return date when this message has been sent.
	 */
	public Date getDate();

	/**
	 * Gets the attachment from the Message.
	 * 
	 * @return array of attachment files
	 */
	public IAttachment[] getAttachments();

	/**
	 * Returns the Contact from Which the IMessage is Sent.
	 * 
	 * @return Contact who send Message.
	 */
	public IContact getFrom();

	/**
	 * Returns an Array Of Contacts for which the IMessage is Sent.
	 * 
	 * @return Array of Contacts to which the Message is Sent
	 */
	public IContact[] getTo();

	/**
	 * Returns state of this message. The return value indicates the message
	 * state
	 * 
	 * @return state of message message
	 */
	public short getMessageState();

	/**
	 * Returns true, if this message has been read already. Otherwise returns
	 * false.
	 * 
	 * @return true for read provision and false for unreadable condition
	 */
	public boolean isRead();

	/**
	 * Marks this message as read or unread one.
	 * 
	 * @param mark
	 *            true to determine this message is read and false reverse
	 */
	public void markAsRead(boolean mark);

	/**
	 * Gets message ID. At run time any message is given an ID which is unique
	 * in the memory. In contrast, when the message is sent and received by any
	 * identities, a new message in setup with unique ID based on identity
	 * data(public/private keypair). So any message which is sent and received
	 * are unique.
	 */
	public String getID();

	/**
	 * Returns an invitation ID from the Space Invitation message. This is used
	 * only in case of Space Invitation.
	 */
	public String getInvitationId();

	/**
	 * Retrieves the subject of this IMessage.
	 * 
	 * @return String the subject String.
	 */
	public String getSubject();

	/**
	 * Sets the String Subject to this IMessage
	 * 
	 * @param subject
	 *            to be set.
	 */
	public void setSubject(String subject);

}
