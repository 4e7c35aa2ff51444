/*
 * Runs the workspace chat tool. It keeps an in-memory message list mirrored into a stored
 * "messages" list, exchanges CHAT_MESSAGE and CLEAR_HISTORY commands with other members, and
 * notifies registered IChatToolListener instances. Local sends go through sendChatMessage, which
 * stores, broadcasts and then fires the event; incoming commands arrive in processCommand, which
 * checks the member's permission before storing or clearing. Stored messages are read lazily by
 * loadItems behind the isChatMessagesLoaded flag, and most entry points call it first so the list
 * matches storage before it is changed. The three constructors match the manager's paths: load
 * from storage, rebuild from metadata, or create new.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.Permission;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.chat.IChatToolListener;
import com.norbero.collaber.workspace.chat.internal.migrator.Migrator;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class ChatTool extends AbstractTool implements ICollaberTool,
		IChatTool, IAlertProvider {

	private Logger LOG = Logger.getLogger(ChatTool.class);

	private static final String MESSAGES = "messages";

	/**
	 * Command codes carried in Command.command and matched in processCommand and getCommandData.
	 */
	private static final short CHAT_MESSAGE = 201;

	private static final short CLEAR_HISTORY = 202;

	/**
	 * In-memory copy of the history, kept in step with the stored MESSAGES list on each add and
	 * clear.
	 */
	private ArrayList<IChatMessage> messages = new ArrayList<IChatMessage>();

	private ListenerList listeners = new ListenerList();

	/**
	 * Set once the stored list has been read into messages, or when messages came from metadata or
	 * were saved, so loadItems reads storage at most once.
	 */
	private boolean isChatMessagesLoaded = false;

	/**
	 * Used by the manager's loadTool path; messages stay unread until loadItems fetches them.
	 */
	public ChatTool(ICollaberWorkSpace space, ChatToolManager manager) {
		super(space, manager);
		registerAlerts();
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Rebuilds messages from the metadata snapshot in order. irmd must be a ChatToolMetaData or
	 * the cast fails, and loading is marked done so storage is not read again.
	 */
	public ChatTool(IToolMetaData irmd, ICollaberWorkSpace space,
			ChatToolManager manager) {
		super(space, manager, irmd);
		ChatToolMetaData ctmd = (ChatToolMetaData) irmd;
		for (ChatMessageData cmd : ctmd.messageData) {
			ChatMessage inf = new ChatMessage(this, cmd);
			messages.add(inf);
		}
		isChatMessagesLoaded = true;
		registerAlerts();
	}

	/**
	 * New named tool; of the three constructors, only this one sets up the default permissions.
	 */
	public ChatTool(String name, String desc, ICollaberWorkSpace space,
			ChatToolManager manager) {
		super(space, manager, name, desc);
		registerAlerts();
		initPermissions();
	}

	/**
	 * Both permissions go to the ISpace.Manager and ISpace.Participant roles; the command handlers
	 * check them against the sending member.
	 */
	private void initPermissions() {
		Permission permission = new Permission(this, PERMISSION_CLEAR_HISTORY,
				Messages.getString("ChatTool.PermissionClearHistoryDescription"),Messages.getString("ChatTool.PermissionClearHistoryDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);
		permission = new Permission(this, PERMISSION_SEND_MESSAGE,
				Messages.getString("ChatTool.PermissionSendMessageDescription"),Messages.getString("ChatTool.PermissionSendMessageDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares MESSAGES as a list of ChatMessage records, so stored entries are built through
		// createChild.
		os.add(MESSAGES, (short) 20, ChatMessage.class.getName(), 0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		// A blank ChatMessage is returned for the storage layer to fill through load; other names
		// go to the superclass.
		if (name.equals(MESSAGES)) {
			return new ChatMessage(this, false);
		}
		return super.createChild(name);
	}

	/**
	 * Calls listeners in order. A listener that returns false stops the rest and makes the method
	 * return false, and a listener that throws is skipped.
	 */
	private boolean firechatMessageEvent(IMember mem, IChatMessage msg) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			try {
				IChatToolListener chatlistener = (IChatToolListener) list[i];
				boolean cont = chatlistener.chatMessageReceived(
						mem.getContact(), msg);
				if (!cont) {
					return cont;
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	public boolean isLocked() {
		return false;
	}

	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		// With no stored object nothing is read and the flag stays false, so a later call can try
		// again. The method always returns null; results land in the messages field.
		if (!isChatMessagesLoaded && obj != null) {
			obj.getList(MESSAGES, messages);
			isChatMessagesLoaded = true;
		}
		return null;
	}

	public boolean lock() {
		return false;
	}

	/**
	 * Acts only if the sending member holds PERMISSION_CLEAR_HISTORY. Each message is removed from
	 * the stored list before the commit; then memory is cleared and listeners are told.
	 */
	private void processClearChatHistory(IMember mem) {
		if (getPermission(PERMISSION_CLEAR_HISTORY).check(mem)) {
			// Clear History from persistent storage as well
			for (IChatMessage message : messages) {
				obj.removeFromList(MESSAGES, message);
			}
			obj.commit();
			messages.clear();
			fireChatHistoryCleared(mem);
		}
	}

	private void fireChatHistoryCleared(IMember member) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IChatToolListener listener = (IChatToolListener) list[i];
			listener.clearChatHistory(member.getContact());
		}
	}

	private void processChatMessage(Command data, IMember mem) {

		ChatMessageData changed = (ChatMessageData) data.next;
		// A command without payload is logged and dropped.
		if (data.next == null) {
			LOG.info("Chat Tool process chat message, ChatmessageData is null");
			return;
		}
		if (!getPermission(PERMISSION_SEND_MESSAGE).check(mem)) {
			LOG.info("Chat message ignored, no send permission for: " + mem);
			return;
		}
		// The sender id inside the payload is replaced by the member the command came from.
		changed.senderId = mem.getContact().getID();

		LOG.info("Chat message received from: " + mem);
		ChatMessage message = new ChatMessage(this, changed);
		messages.add(message);
		// Added to memory and the stored list and committed before listeners hear of it; their
		// return value is ignored here.
		obj.addToList(MESSAGES, message);

		obj.commit();

		firechatMessageEvent(mem, message);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// The flag is set inside the loop, so it changes only when there is at least one message
		// to write.
		for (IChatMessage chatMessage : this.messages) {
			obj.addToList(MESSAGES, chatMessage);
			isChatMessagesLoaded = true;
		}
		obj.commit();
	}

	@Override
	public synchronized IChatMessage createChatMessage() {
		return new ChatMessage(this, true);
	}

	@Override
	public void sendChatMessage(IChatMessage msg) {
		if (!isChatMessagesLoaded) {
			loadItems();
		}
		ChatMessageData chatData = ((ChatMessage) msg).getMessageData();
		messages.add(msg);
		obj.startTransaction();
		// arg1 carries the message id, so getCommandData can find the message again and rebuild
		// the payload.
		Command cmd = new Command(getIdentityMember().getID(), CHAT_MESSAGE,
				msg.getID(), null);
		cmd.next = chatData;
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		if (obj != null) {
			obj.addToList(MESSAGES, msg);
			obj.commit();
		}
		obj.commitTransaction();
		firechatMessageEvent(space.getIdentityMember(), msg);
	}

	@Override
	public IToolMetaData getMetaData() {
		// Building the metadata calls getMessages, which loads stored messages first.
		ChatToolMetaData data = new ChatToolMetaData(this);
		return data;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] {
				ChatTool.ALERT_CHATINVITATION,
				"com.norbero.collaber.workSpace.tool.toolInfoChanged",
				"com.norbero.collaber.workSpace.tool.publicLabelAdded",
				"com.norbero.collaber.workSpace.tool.publicLabelRemoved",
				"com.norbero.collaber.workSpace.tool.UnreadData" };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public void notifyModification(String property, IContact contact) {
		// Chat listeners hear of the change first, and the space is told afterwards.
		for (Object listener : listeners.getListeners()) {
			((IChatToolListener) listener).toolModified(this, property);
		}
		space.toolModified(property, this, contact);
	}

	@Override
	public IChatMessage[] getMessages() {
		loadItems();
		return messages.toArray(new IChatMessage[0]);
	}

	@Override
	public synchronized void clearHistory() {
		if (!isChatMessagesLoaded) {
			loadItems();
		}
		for (IChatMessage message : messages) {
			obj.removeFromList(MESSAGES, message);
		}
		obj.commit();
		messages.clear();
		fireChatHistoryCleared(getIdentityMember());
	}

	@Override
	public synchronized void clearHistoryFromNetwork() {
		if (!isChatMessagesLoaded) {
			loadItems();
		}
		// Without the permission nothing happens. Stored entries are removed before the
		// transaction starts; the CLEAR_HISTORY command is then saved and sent, memory is cleared,
		// and both commits are made before listeners are told.
		if (getPermission(PERMISSION_CLEAR_HISTORY).check(
				getIdentityMember())) {
			// Clear History from persistent storage as well
			for (IChatMessage message : messages) {
				obj.removeFromList(MESSAGES, message);
			}
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					CLEAR_HISTORY, null, null);
			cmd.next = new ChatToolHistoryCleaned();
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			messages.clear();
			obj.commit();
			obj.commitTransaction();
			fireChatHistoryCleared(getIdentityMember());
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void addChatListener(IChatToolListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeChatListener(IChatToolListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public synchronized void deleteToolData() {

	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The superclass handles shared commands first, and only unclaimed ones reach the chat
		// codes; unknown codes return false. A received message also marks the tool unread.
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		switch (data.command) {
		case CHAT_MESSAGE:
			processChatMessage(data, mem);
			isRead = false;
			break;
		case CLEAR_HISTORY:
			LOG.info("Chat messages cleared from: " + mem);
			processClearChatHistory(mem);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
	}

	@Override
	public IChatMessage getMessage(String id) {
		loadItems();
		for (IChatMessage msg : messages) {
			// Linear scan of the loaded messages; the method returns null when no id matches.
			if (msg.getID().equals(id)) {
				return msg;
			}
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Rebuilds the CHAT_MESSAGE payload from the message whose id is in arg1. Other codes, or
		// an id no longer present, for example after a clear, give null.
		loadItems();
		switch (cmd.command) {
		case CHAT_MESSAGE:
			IChatMessage msg = getMessage(cmd.arg1);
			if (msg != null) {
				return new ChatMessageData(msg);
			}
			break;
		default:
			break;
		}
		return null;
	}
}
