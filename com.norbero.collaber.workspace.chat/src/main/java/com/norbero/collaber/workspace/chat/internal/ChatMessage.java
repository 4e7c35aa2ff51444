/*
 * Holds one chat message and maps it to a stored record. Four named fields (sender id, date, text
 * and id) are written by save and read back by load, and create declares their layout. A message
 * is built fresh for the local identity, rebuilt from a ChatMessageData received from a member or
 * restored from metadata, or left blank for load to fill. Once saved or loaded it keeps the stored
 * object, so later setMessage calls write through and commit.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.chat.internal.migrator.Migrator;

import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;

public class ChatMessage extends PlatformObject implements IChatMessage,
		IDataObject {

	private static final long serialVersionUID = 1L;

	public static final String MESSAGE = "message";

	public static final String FROM_ID = "fromId";

	public static final String DATE = "date";

	public static final String ID = "id";

	private String message = null;

	private Date date = null;

	private IChatTool tool;

	private IContact from;

	private ISavedObject obj;

	private String id;

	/**
	 * With newMessage true, the sender is the space's identity contact, the date is now and a new
	 * id comes from SecureUtils. With false, every field except tool stays null until load runs,
	 * which is how ChatTool.createChild builds entries for the stored list.
	 */
	public ChatMessage(IChatTool tool, boolean newMessage) {
		this.tool = tool;
		if (newMessage) {
			this.from = tool.getSpace().getIdentityContact();
			this.date = new Date(System.currentTimeMillis());
			this.id = SecureUtils.createID();
		}
	}

	/**
	 * The sender contact is looked up by id through the space identity. No stored object is
	 * attached, so setMessage on such an instance changes only memory until save is called.
	 */
	public ChatMessage(IChatTool tool, ChatMessageData data) {
		this.from = tool.getSpace().getIdentity().getContact(
				data.senderId);
		this.tool = tool;
		this.message = data.message;
		this.date = data.date;
		this.id = data.id;

	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String msg) {
		this.message = msg;
		// Before save or load there is no stored object, so only the field changes.
		if (obj != null) {
			obj.setString(MESSAGE, msg);
			obj.commit();
		}
	}

	@Override
	public IContact getFrom() {
		return from;
	}

	public ChatMessageData getMessageData() {
		return new ChatMessageData(this);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		// Requires from to be set, as it is for new, received, restored or loaded messages.
		obj.setString(FROM_ID, from.getID());
		obj.setDate(DATE, date);
		obj.setString(MESSAGE, message);
		obj.setString(ID, id);
		// Keeping the stored object lets later setMessage calls persist and commit.
		this.obj = obj;
		this.obj.commit();
	}

	/**
	 * Restores all fields from a stored record and keeps it for write-through. The sender is
	 * resolved by id through the tool's space identity, so tool must already be set, which the
	 * (tool, false) constructor ensures.
	 */
	public void load(ISavedObject obj) {
		this.obj = obj;
		date = obj.getDate(DATE);
		message = obj.getString(MESSAGE);
		from = tool.getSpace().getIdentity().getContact(
				obj.getString(FROM_ID));
		id = obj.getString(ID);
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public void create(IDataStructure os) {
		// Column layout for the stored record, in the order sender id, date, text, id. The type
		// codes and arguments are interpreted by the storage layer.
		os.add(FROM_ID, (short) 4, null, 1, new int[] { 50 });
		os.add(DATE, (short) 6, null, 1, new int[0]);
		os.add(MESSAGE, (short) 18, null, 0, new int[0]);
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public IChatTool getTool() {
		return tool;
	}
}
