/*
 * Tracks which contacts are active in which workspaces and tools and keeps peers in step over the
 * identity's quick-message channel. Local events (workspaceOpened, workspaceClosed, setActiveTool,
 * toolClosed) send an ActivityData to every member of the space and update the local identity
 * contact's entry, while messages arriving on the MEMBER_ACTIVITY key reach processQuick, which
 * records or removes the sending contact. Contacts that are added or change to a status other than
 * "Offline" are asked for their state with GET_STATUS, and an offline contact is dropped from
 * every list. Each change fires PROPERTY_ACTIVITY on the affected space or tool, the property the
 * decorator reacts to.
 */
package com.norbero.collaber.workspace.activity;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IQuickManager;
import com.norbero.collaber.core.IQuickProcessor;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class MemberActivityManager implements IQuickProcessor, Runnable,
		IContactListener {

	/**
	 * One key for both the subscription and every send, so peers must use the same string.
	 */
	private static final String MEMBER_ACTIVITY = "com.norbero.collaber.workspace.MEMBER_ACTIVITY";
	public static final String PROPERTY_ACTIVITY = "member_activity";

	/**
	 * Values are the IDs of contacts active under the key, without duplicates because every add
	 * checks contains first; weak keys let an entry vanish once its workspace or tool is no longer
	 * referenced elsewhere.
	 */
	private WeakHashMap<IWorkSpace, ArrayList<String>> workspaceMap = new WeakHashMap<>();
	private WeakHashMap<ITool, ArrayList<String>> toolMap = new WeakHashMap<>();
	private IQuickManager quickManager;
	private IIdentity identity;
	private static MemberActivityManager manager;

	/**
	 * Lazy and unsynchronized; built from the default identity of the signed-in account.
	 */
	public static MemberActivityManager getDefault() {
		if (manager == null) {
			IIdentity identity = CollaberUIPlugin.getAccount()
					.getDefaultIdentity();
			manager = new MemberActivityManager(identity);
		}
		return manager;
	}

	/**
	 * The subscription is in place before the contact listener is registered, so replies to
	 * GET_STATUS requests sent from contactAdded already reach processQuick.
	 */
	public MemberActivityManager(IIdentity identity) {
		this.identity = identity;
		quickManager = this.identity.getQuickManager();
		quickManager.subscribe(MEMBER_ACTIVITY, this);
		Thread t = new Thread(this, "Member Activity Manager");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		this.identity.addContactListener(this);
	}

	@Override
	public synchronized void processQuick(String key, IContact contact,
			Serializable data) {
		// Other keys are ignored; data is cast to ActivityData unchecked, so senders on this key
		// must send that type.
		if (key.equals(MEMBER_ACTIVITY)) {
			ActivityData activity = (ActivityData) data;
			switch (activity.type) {
			// Answers only the requesting contact: for each space of this identity whose list
			// holds this identity's ID it sends WORKSPACE_OPENED, then ACTIVE_TOOL for every tool
			// of that space whose list also holds the ID; tools with no list are skipped.
			case ActivityData.GET_STATUS: {
				// send Status of all workspaces
				for (ISpace space : identity.getSpaces()) {
					ArrayList<String> list = workspaceMap.get(space);
					if (list != null && list.contains(identity.getID())) {
						data = new ActivityData(ActivityData.WORKSPACE_OPENED,
								space.getID());
						quickManager.sendQuick(contact, MEMBER_ACTIVITY, data);
						// Tools
						IWorkSpace wsp = (IWorkSpace) space;
						for (ITool tool : wsp.getTools()) {
							list = toolMap.get(tool);
							if (list == null) {
								continue;
							}
							if (list.contains(identity.getID())) {
								data = new ActivityData(
										ActivityData.ACTIVE_TOOL,
										space.getID(), tool.getID());
								quickManager.sendQuick(contact, MEMBER_ACTIVITY,
										data);
							}
						}
					}
				}
				break;
			}
			// Records the sender as active in the named workspace; a space ID that does not
			// resolve is ignored, and the event fires even when the sender was already listed.
			case ActivityData.WORKSPACE_OPENED: {
				IWorkSpace wsp = (IWorkSpace) identity.getSpace(activity.space);
				if (wsp != null && wsp instanceof IWorkSpace) {
					ArrayList<String> list = workspaceMap.get(wsp);
					if (list == null) {
						list = new ArrayList<String>();
						workspaceMap.put(wsp, list);
					}
					if (!list.contains(contact.getID())) {
						list.add(contact.getID());
					}
					((ICollaberSpace) wsp).firePropertyListeners(PROPERTY_ACTIVITY);
				}
				break;
			}
			// Removes the sender and fires the event only if the ID was actually present, so a
			// repeated close message changes nothing.
			case ActivityData.WORKSPACE_CLOSED: {
				IWorkSpace wsp = (IWorkSpace) identity.getSpace(activity.space);
				if (wsp != null && wsp instanceof IWorkSpace) {
					ArrayList<String> list = workspaceMap.get(wsp);
					if (list != null) {
						if (list.contains(contact.getID())) {
							list.remove(contact.getID());
							((ICollaberSpace) wsp).firePropertyListeners(PROPERTY_ACTIVITY);
						}
					}
				}
				break;
			}
			// Same as WORKSPACE_OPENED but keyed by the tool looked up by ID inside the named
			// workspace; both IDs must resolve or the message is dropped.
			case ActivityData.ACTIVE_TOOL: {
				IWorkSpace wsp = (IWorkSpace) identity.getSpace(activity.space);
				if (wsp != null && wsp instanceof IWorkSpace) {
					ITool tool = wsp.getTool(activity.tool);
					if (tool != null) {
						ArrayList<String> list = toolMap.get(tool);
						if (list == null) {
							list = new ArrayList<String>();
							toolMap.put(tool, list);
						}
						if (!list.contains(contact.getID())) {
							list.add(contact.getID());
						}
						((ICollaberTool) tool).firePropertyListeners(PROPERTY_ACTIVITY);
					}
				}
				break;
			}
			case ActivityData.TOOL_CLOSED: {
				IWorkSpace wsp = (IWorkSpace) identity.getSpace(activity.space);
				if (wsp != null && wsp instanceof IWorkSpace) {
					ITool tool = wsp.getTool(activity.tool);
					if (tool != null) {
						ArrayList<String> list = toolMap.get(tool);
						if (list != null) {
							if (list.contains(contact.getID())) {
								list.remove(contact.getID());
								((ICollaberTool) tool).firePropertyListeners(PROPERTY_ACTIVITY);
							}
						}
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * Returns 0 for a workspace never recorded, otherwise the number of listed contact IDs; the
	 * decorator shows this count.
	 */
	public synchronized int getMemberActiveIn(IWorkSpace space) {
		ArrayList<String> list = workspaceMap.get(space);
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	public synchronized int getMemberActiveIn(ITool tool) {
		ArrayList<String> list = toolMap.get(tool);
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	/**
	 * False for a workspace never recorded; otherwise a plain ID match against its list.
	 */
	public synchronized boolean isActiveMember(IWorkSpace space, IMember mem) {
		ArrayList<String> list = workspaceMap.get(space);
		if (list == null) {
			return false;
		} else {
			return list.contains(mem.getID());
		}
	}

	/**
	 * Returns the first tool, in the workspace's own order, whose list holds the member's ID, or
	 * null when there is none or the member's space is not a workspace.
	 */
	public synchronized ITool getActiveTool(IMember mem) {
		ISpace space = mem.getSpace();
		if (space instanceof IWorkSpace) {
			IWorkSpace wsp = (IWorkSpace) space;
			String id = mem.getID();
			for (ITool tool : wsp.getTools()) {
				ArrayList<String> list = toolMap.get(tool);
				if (list != null && list.contains(id)) {
					return tool;
				}
			}
		}
		return null;
	}

	/**
	 * Broadcasts first, then records the local identity contact and fires the event even if that
	 * contact was already listed.
	 */
	public synchronized void workspaceOpened(IWorkSpace space) {
		ActivityData data = new ActivityData(ActivityData.WORKSPACE_OPENED,
				space.getID());
		for (IMember mem : space.getMembers()) {
			quickManager.sendQuick(mem.getContact(), MEMBER_ACTIVITY, data);
		}
		IContact contact = space.getIdentityContact();
		ArrayList<String> list = workspaceMap.get(space);
		if (list == null) {
			list = new ArrayList<String>();
			workspaceMap.put(space, list);
		}
		if (!list.contains(contact.getID())) {
			list.add(contact.getID());
		}
		((ICollaberSpace) space).firePropertyListeners(PROPERTY_ACTIVITY);
	}

	public synchronized void workspaceClosed(IWorkSpace space) {
		ActivityData data = new ActivityData(ActivityData.WORKSPACE_CLOSED,
				space.getID());
		for (IMember mem : space.getMembers()) {
			quickManager.sendQuick(mem.getContact(), MEMBER_ACTIVITY, data);
		}
		IContact contact = space.getIdentityContact();
		ArrayList<String> list = workspaceMap.get(space);
		if (list != null) {
			if (list.contains(contact.getID())) {
				list.remove(contact.getID());
				((ICollaberSpace) space).firePropertyListeners(PROPERTY_ACTIVITY);
			}
		}
	}

	/**
	 * Activating a tool adds the local contact without clearing it from tools activated earlier;
	 * only toolClosed removes it, so one contact can be listed under several tools.
	 */
	public synchronized void setActiveTool(ITool tool) {
		ActivityData data = new ActivityData(ActivityData.ACTIVE_TOOL, tool
				.getSpace().getID(), tool.getID());
		for (IMember mem : tool.getSpace().getMembers()) {
			quickManager.sendQuick(mem.getContact(), MEMBER_ACTIVITY, data);
		}
		ArrayList<String> list = toolMap.get(tool);
		if (list == null) {
			list = new ArrayList<String>();
			toolMap.put(tool, list);
		}
		IContact contact = tool.getSpace().getIdentityContact();
		if (!list.contains(contact.getID())) {
			list.add(contact.getID());
		}
		((ICollaberTool) tool).firePropertyListeners(PROPERTY_ACTIVITY);
	}

	@Override
	public void run() {
	}

	public synchronized void toolClosed(ITool tool) {
		ActivityData data = new ActivityData(ActivityData.TOOL_CLOSED, tool
				.getSpace().getID(), tool.getID());
		for (IMember mem : tool.getSpace().getMembers()) {
			quickManager.sendQuick(mem.getContact(), MEMBER_ACTIVITY, data);
		}
		ArrayList<String> list = toolMap.get(tool);
		IContact contact = tool.getSpace().getIdentityContact();
		if (list != null) {
			if (list.contains(contact.getID())) {
				list.remove(contact.getID());
				((ICollaberTool) tool).firePropertyListeners(PROPERTY_ACTIVITY);
			}
		}
	}

	/**
	 * A newly added contact is asked for its state; its reply arrives as WORKSPACE_OPENED and
	 * ACTIVE_TOOL messages in processQuick.
	 */
	@Override
	public void contactAdded(IContact con) {
		ActivityData data = new ActivityData(ActivityData.GET_STATUS);
		quickManager.sendQuick(con, MEMBER_ACTIVITY, data);
	}

	@Override
	public void contactRemoved(IContact con) {

	}

	@Override
	public synchronized void contactStatusChanged(IContact con) {
		// Status text is compared with the literal "Offline"; any other status, such as a contact
		// coming back, sends a fresh GET_STATUS request instead.
		if (con.getStatusText().equals("Offline")) {
			// Removes the contact from every workspace and tool list, firing an event only where
			// it was listed; holding this object's lock keeps processQuick from changing the maps
			// during the loop.
			for (IWorkSpace space : workspaceMap.keySet()) {
				ArrayList<String> list = workspaceMap.get(space);
				if (list.contains(con.getID())) {
					list.remove(con.getID());
					((ICollaberSpace) space).firePropertyListeners(PROPERTY_ACTIVITY);
				}
			}
			for (ITool tool : toolMap.keySet()) {
				ArrayList<String> list = toolMap.get(tool);
				if (list.contains(con.getID())) {
					list.remove(con.getID());
					((ICollaberTool) tool).firePropertyListeners(PROPERTY_ACTIVITY);
				}
			}
		} else {
			ActivityData data = new ActivityData(ActivityData.GET_STATUS);
			quickManager.sendQuick(con, MEMBER_ACTIVITY, data);
		}
	}

	@Override
	public void contactPropertiesChanged(IContact con) {

	}

}
