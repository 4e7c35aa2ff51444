/*
 * Represents one message for a CollaberIdentity, built from received MessageData, as a new
 * outgoing message addressed to a contact list, or empty so that load can fill it. Once save or
 * load binds it to an ISavedObject in obj, state changes from reading or marking are written back
 * and committed at once. After that binding, addToList and addAttacment(File) no longer add
 * anything. Recipients and attachments are stored as comma-joined ID strings and resolved back
 * through the identity and its document store on load.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.internal.core.protocol.MessageData;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;

public class CollaberMessage extends PlatformObject implements IMessage,
		IDataObject {

	static final private String ID = "id";

	static final private String MESSAGE = "message";

	static final private String ATTACHMENT_IDS = "attachmentsIds";

	static final private String FROM_ID = "fromId";

	static final private String TO_IDS = "toIds";

	static final private String CREATED_DATE = "messageCreatedDate";

	static final private String STATE = "state";

	static final private String INV_ID = "invitationId";

	/**
	 * Starts as an empty array so the add methods and saveAttachmentIds work before any attachment
	 * is set.
	 */
	private IAttachment[] attachments = new IAttachment[0];

	public String message = null;

	public short state;

	public Date date = null;

	private IDocumentStore store;

	private IContact[] to = new IContact[0];

	private IContact from;

	private ISavedObject obj;

	private Date messageCreatedDate;

	private CollaberIdentity identity;

	private String id;

	/**
	 * Holds the last known receiver found by the two-argument MessageData constructor.
	 */
	private IContact tmpTo;

	private String invitationId;

	private String subject;

	/**
	 * With three receiver IDs where the middle one is unknown, s ends at 2 and to holds the first
	 * and third contacts. State is set to 7 for messages built from received data.
	 */
	public CollaberMessage(CollaberIdentity identity, MessageData data) {
		this.identity = identity;
		this.store = identity.getDocumentStore();
		from = identity.getContact(data.senderId);
		to = new IContact[data.receiverIds.length];
		int s = 0;
		for (int i = 0; i < data.receiverIds.length; i++) {
			IContact con = identity.getContact(data.receiverIds[i]);
			if (con != null) {
				to[s] = con;
				tmpTo = con;
				s++;
			}
		}
		// keep only the receivers that are known contacts
		IContact[] found = to;
		to = new IContact[s];
		System.arraycopy(found, 0, to, 0, s);
		message = data.message;
		subject = data.subject;
		attachments = data.attachments;
		id = data.messageid;
		state = 7;
	}

	/**
	 * Builds an outgoing message whose sender is the identity's own contact. toList is used as
	 * given, and a new ID comes from SecureUtils.createID.
	 */
	public CollaberMessage(CollaberIdentity identity, IContact[] toList) {
		this.identity = identity;
		this.store = identity.getDocumentStore();
		from = identity.getContact();
		to = toList;
		id = SecureUtils.createID();
	}

	/**
	 * Leaves every field except identity and store unset, for load to fill.
	 */
	public CollaberMessage(CollaberIdentity identity) {
		this.identity = identity;
		this.store = identity.getDocumentStore();
	}

	/**
	 * Unlike the other MessageData constructor, an unknown receiver leaves null at its index
	 * instead of being dropped; saveToIds skips these nulls. The invitation ID is kept and written
	 * by save.
	 */
	public CollaberMessage(CollaberIdentity identity, MessageData data,
			String invitation) {
		this.identity = identity;
		this.store = identity.getDocumentStore();
		from = identity.getContact(data.senderId);
		to = new IContact[data.receiverIds.length];
		for (int i = 0; i < data.receiverIds.length; i++) {
			IContact con = identity.getContact(data.receiverIds[i]);
			if (con != null) {
				to[i] = con;
			}
		}
		message = data.message;
		subject = data.subject;
		attachments = data.attachments;
		id = data.messageid;
		state = 7;
		invitationId = invitation;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Copies around the removed slot. With three attachments and index 1, slot 0 is copied, then
	 * slot 2 moves to slot 1. For the last index the second copy is skipped because nothing
	 * follows it.
	 */
	public void removeAttachment(int index) {
		if (attachments != null && index < attachments.length) {
			IAttachment[] attachs = new IAttachment[attachments.length - 1];
			System.arraycopy(attachments, 0, attachs, 0, index);
			if (index != attachs.length) {
				System.arraycopy(attachments, index + 1, attachs, index,
						attachments.length - (index + 1));
			}
			attachments = attachs;
		}
	}

	/**
	 * Only the first read of a RECEIVED message changes anything: state becomes READ, the identity
	 * is notified and, if the message is already stored, the new state is committed.
	 */
	public String getMessageContent() {
		if (state == RECEIVED) {
			state = READ;
			identity.messageOpened(this);
			if (obj != null) {
				obj.setShort(STATE, state);
				obj.commit();
			}
		}
		return message;
	}

	public void setState(short stat) {
		state = stat;
		if (obj != null) {
			obj.setShort(STATE, state);
			obj.commit();
		}
	}

	public IAttachment[] getAttachments() {
		return attachments;
	}

	public Date getDate() {
		return messageCreatedDate;
	}

	/**
	 * Ignored once the message is bound to a stored object. Otherwise the store creates a document
	 * from the file and it is appended.
	 */
	public void addAttacment(File file) {
		if (obj == null) {
			IAttachment attach = store.createDocument(file);
			if (attachments != null) {
				IAttachment[] attachs = new IAttachment[attachments.length + 1];
				System.arraycopy(attachments, 0, attachs, 0, attachments.length);
				attachs[attachments.length] = attach;
				attachments = attachs;
			}
		}
	}

	public IContact getFrom() {
		return from;
	}

	public IContact[] getTo() {
		return to;
	}

	/**
	 * Appends a recipient only while the message is not yet bound to a stored object.
	 */
	public void addToList(IContact con) {
		if (obj == null && to != null) {
			IContact[] cons = new IContact[to.length + 1];
			System.arraycopy(to, 0, cons, 0, to.length);
			cons[to.length] = con;
			to = cons;
		}
	}

	/**
	 * obj is assigned first because saveAttachmentIds and saveToIds write through that field. The
	 * created date is stamped at save time, so getDate returns null until save or load has run.
	 */
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		obj.setString(ID, this.id);
		obj.setString(INV_ID, invitationId);
		obj.setString(MESSAGE, message);
		saveAttachmentIds();
		obj.setString(FROM_ID, from.getID());
		saveToIds();
		messageCreatedDate = new Date(System.currentTimeMillis());
		obj.setDate(CREATED_DATE, messageCreatedDate);
		obj.setShort(STATE, state);
		obj.commit();
	}

	/**
	 * Writes each recipient ID followed by a comma, for example "a,b,", and skips null entries.
	 */
	private void saveToIds() {
		StringBuffer sb = new StringBuffer();
		for (IContact con : to) {
			if (con != null) {
				sb.append(con.getID());
				sb.append(",");
			}
		}
		obj.setString(TO_IDS, sb.toString());
	}

	private void saveAttachmentIds() {
		StringBuffer sb = new StringBuffer();
		for (IAttachment attachment : attachments) {
			if (attachment != null) {
				sb.append(attachment.getID());
				sb.append(",");
			}
		}
		if (obj != null) {
			obj.setString(ATTACHMENT_IDS, sb.toString());
		}
	}

	/**
	 * obj must be assigned before loadAttachments and loadToList, because both read the field
	 * rather than a parameter.
	 */
	public void load(ISavedObject obj) {
		this.obj = obj;
		invitationId = obj.getString(INV_ID);
		id = obj.getString(ID);
		message = obj.getString(MESSAGE);
		loadAttachments();
		from = identity.getContact(obj.getString(FROM_ID));
		messageCreatedDate = this.obj.getDate(CREATED_DATE);
		state = obj.getShort(STATE);
		loadToList();
	}

	/**
	 * String.split drops the trailing empty piece left by saveToIds, so "a,b," yields two IDs.
	 * Whatever getContact returns for each ID, including null, is stored in to.
	 */
	private void loadToList() {
		String str = obj.getString(TO_IDS).trim();
		String[] toIds = str.split(",");
		to = new IContact[toIds.length];
		for (int i = 0; i < toIds.length; i++) {
			to[i] = identity.getContact(toIds[i]);
		}
	}

	/**
	 * An absent or empty string leaves the current attachments array unchanged.
	 */
	private void loadAttachments() {
		String str = obj.getString(ATTACHMENT_IDS);
		if (str == null || str.equals("")) {
			return;
		}
		String[] attachIds = str.split(",");
		attachments = new IAttachment[attachIds.length];
		for (int i = 0; i < attachIds.length; i++) {
			IAttachment attachment = store.getAttachment(attachIds[i]);
			attachments[i] = attachment;
		}
	}

	public IDataObject createChild(String name) {
		return null;
	}

	/**
	 * Declares the eight stored keys in the data structure. The type codes and numeric arguments
	 * are passed through as they stand.
	 */
	public void create(IDataStructure os) {
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
		os.add(INV_ID, (short) 4, null, 0, new int[] { 50 });
		os.add(MESSAGE, (short) 18, null, 1, new int[0]);
		os.add(ATTACHMENT_IDS, (short) 18, null, 1, new int[0]);
		os.add(FROM_ID, (short) 18, null, 1, new int[0]);
		os.add(TO_IDS, (short) 18, null, 1, new int[0]);
		os.add(CREATED_DATE, (short) 6, null, 1, new int[0]);
		os.add(STATE, (short) 15, null, 1, new int[0]);
	}

	public IDataObject createChild(String name, String attr) {
		return null;
	}

	public MessageData getMessageData() {
		return new MessageData(this);
	}

	/**
	 * Unlike addAttacment(File), this overload appends even after the message is stored. It does
	 * not write to obj, so the new attachment reaches storage only when save runs.
	 */
	public void addAttacment(IAttachment file) {
		if (attachments != null) {
			IAttachment[] attachs = new IAttachment[attachments.length + 1];
			System
					.arraycopy(attachments, 0, attachs, 0, attachments.length);
			attachs[attachments.length] = file;
			attachments = attachs;
		}
	}

	public short getMessageState() {
		return state;
	}

	/**
	 * True only for state 1, the value that markAsRead(true) sets.
	 */
	public boolean isRead() {
		if (state == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sets state 1 for read and 2 for unread, and commits the new state when the message is
	 * stored.
	 */
	public void markAsRead(boolean asRead) {
		if (asRead) {
			state = 1;
		} else {
			state = 2;
		}
		if (obj != null) {
			obj.setShort(STATE, state);
			obj.commit();
		}
	}

	public String getID() {
		return this.id;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

}
