/*
 * Keeps an identity's received and sent messages in two in-memory lists and mirrors each change
 * into the storage object once load or save has attached one. Registered listeners are refreshed
 * after each added message. Storage declares both lists as CollaberMessage lists, and createChild
 * supplies empty messages for it to fill while loading.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryListener;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

import java.util.ArrayList;

import org.eclipse.core.runtime.ListenerList;

public class MessageHistoryManager implements IMessageHistoryManager,
		IDataObject {

	ArrayList<CollaberMessage> outbox = new ArrayList<CollaberMessage>();
	ArrayList<CollaberMessage> inbox = new ArrayList<CollaberMessage>();
	/**
	 * Null until load or save; addToList then writes to memory only, while deleteMessage uses it
	 * directly.
	 */
	private ISavedObject obj;
	private CollaberIdentity identity;
	private ListenerList messageListeners = new ListenerList();

	public MessageHistoryManager(CollaberIdentity identity) {
		this.identity = identity;
	}

	/**
	 * Both branches cast to CollaberMessage, so any other IMessage type throws ClassCastException.
	 * Listeners are refreshed even when nothing was stored.
	 */
	public void addToList(IMessage message, boolean isOutGoing) {
		if (isOutGoing) {
			outbox.add((CollaberMessage) message);
			if (obj != null) {
				obj.addToList("outbox", message);
				obj.commit();
			}
		}
		else {
			inbox.add((CollaberMessage) message);
			if (obj != null) {
				obj.addToList("inbox", message);
				obj.commit();
			}
		}
		notifyModification();
	}

	@Override
	public int getUnreadMessagesCount() {
		int count = 0;
		for (IMessage msg : inbox) {
			// A received message is unread until its content is read.
			if (!msg.isRead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Calls refresh on each listener in the array returned by getListeners, in registration order.
	 */
	private void notifyModification() {
		Object[] list = messageListeners.getListeners();
		IMessageHistoryListener object;
		for (int i = 0; i < list.length; i++) {
			object = (IMessageHistoryListener) list[i];
			object.refresh();
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		for (IMessage message : inbox) {
			obj.addToList("inbox", message);
		}
		for (IMessage message : outbox) {
			obj.addToList("outbox", message);
		}
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		obj.getList("inbox", inbox);
		obj.getList("outbox", outbox);
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals("inbox") || name.equals("outbox")) {
			return new CollaberMessage(identity);
		}
		return null;
	}

	@Override
	public void create(IDataStructure os) {
		os.add("inbox", (short) 20, CollaberMessage.class.getName(),
				0, new int[] {});
		os.add("outbox", (short) 20, CollaberMessage.class.getName(),
				0, new int[] {});
	}

	/**
	 * Searches the outbox before the inbox and returns the first message whose id matches, or
	 * null.
	 */
	public CollaberMessage getMessage(String id) {
		for (int x = 0; x < outbox.size(); x++) {
			if (outbox.get(x).getID().equals(id)) {
				return outbox.get(x);
			}
		}
		for (int x = 0; x < inbox.size(); x++) {
			if (inbox.get(x).getID().equals(id)) {
				return inbox.get(x);
			}
		}
		return null;
	}

	@Override
	public IMessage[] getInboxMessage() {
		return inbox.toArray(new IMessage[0]);
	}

	@Override
	public IMessage[] getOutboxMessage() {
		return outbox.toArray(new IMessage[0]);
	}

	@Override
	public IIdentity getIdenttity() {
		return identity;
	}

	@Override
	public void deleteMessage(IMessage msg) {
		if (inbox.remove(msg)) {
			inbox.remove(msg);
			obj.removeFromList("inbox", msg);
		} else if (outbox.remove(msg)) {
			outbox.remove(msg);
			obj.removeFromList("outbox", msg);
		}
		obj.commit();

	}

	@Override
	public void addMessageHistoryListener(IMessageHistoryListener listener) {
		messageListeners.add(listener);
	}

	@Override
	public void removeMessageHistoryListener(IMessageHistoryListener listener) {
		messageListeners.remove(listener);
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
}
