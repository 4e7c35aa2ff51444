/*
 * Holds the polls of one workspace tool and checks role permissions both on local actions and on
 * commands received from other members, keeping storage, listeners and the workspace in step.
 * Local actions such as createPoll and deletePoll update the in-memory list, fire listener events,
 * and save and send a Command inside a storage transaction. Incoming commands arrive through
 * processCommand and are checked again against the sending member's permissions before they are
 * applied. The poll list is loaded lazily from storage by loadItems, guarded by isPollItemsLoaded,
 * and most public methods call it first. Two counters track polls hidden for everyone and polls
 * hidden only from the local member.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.Permission;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.polls.IPollsToolListener;
import com.norbero.collaber.workspace.polls.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class PollsTool extends AbstractTool implements IPollsTool,
		IAlertProvider, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(PollsTool.class);
	/**
	 * Event type codes passed to firePollEvent, which maps them to the pollDeleted, pollAdded and
	 * pollModified listener callbacks.
	 */
	protected static final int EventRemoved = -1;
	protected static final int EventAdded = 0;
	protected static final int EventModified = 1;
	/**
	 * In-memory poll list; it stays empty until loadItems or the metadata constructor fills it.
	 */
	private ArrayList<CollaberPoll> pollList = new ArrayList<CollaberPoll>();
	private ListenerList listeners = new ListenerList();
	private static final String POLL_LIST = "pollList";
	/**
	 * Command codes: NEW_POLL carries a PollInfo in next, REMOVE_POLL carries the poll ID in arg1,
	 * and POLL_DATA wraps a poll-level command in next for the poll named by arg1.
	 */
	private static final short NEW_POLL = 201;
	private static final short REMOVE_POLL = 202;
	private static final short POLL_DATA = 203;
	/**
	 * Once this is true, loadItems stops reading the stored list, so polls are not read and
	 * counted twice.
	 */
	private boolean isPollItemsLoaded = false;
	/**
	 * hiddenCount counts polls hidden for everyone and hiddenCountLocal counts polls hidden only
	 * from this member; both change on load, on removal and in objectHidden and objectVisible.
	 */
	private int hiddenCount;
	private int hiddenCountLocal;
	private boolean showHiddenObjects;

	/**
	 * Only this constructor calls initPermissions, so a tool built by either of the other two
	 * constructors gets no permissions from this class.
	 */
	public PollsTool(String name, String desc, ICollaberWorkSpace space,
			PollsToolManager manager) {
		super(space, manager, name, desc);
		initPermissions();
		registerAlerts();
	}

	public PollsTool(ICollaberWorkSpace space, PollsToolManager manager) {
		super(space, manager);
		registerAlerts();
	}

	// Without registering, the alert manager ignores subscriptions to this tool's alerts.
	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Rebuilds polls from the metadata snapshot and counts hidden ones as it goes.
	 * isPollItemsLoaded becomes true only if the snapshot holds at least one poll, so an empty
	 * snapshot still lets loadItems read from storage later.
	 */
	public PollsTool(IToolMetaData metaData, ICollaberWorkSpace space,
			PollsToolManager manager) {
		super(space, manager, metaData);
		// The cast requires a PollsToolMetaData; any other metadata type throws
		// ClassCastException.
		PollsToolMetaData pollsMetaData = (PollsToolMetaData) metaData;
		for (PollInfo info : pollsMetaData.dataList) {
			CollaberPoll poll = new CollaberPoll(info, this);
			pollList.add(poll);
			if (poll.isHidden()) {
				hiddenCount++;
			}
			if (poll.isHiddenFromMe()) {
				hiddenCountLocal++;
			}
			isPollItemsLoaded = true;
		}
		registerAlerts();
	}

	/**
	 * Defines six permissions with their default roles. Managers get all six; participants may add
	 * polls and votes and edit or delete their own polls; guests may only vote.
	 */
	private void initPermissions() {
		Permission permission;
		permission = new Permission(this, "PERMISSION_ADD_POLL",
				Messages.getString("PollsTool.AddPollDescription"),
				Messages.getString("PollsTool.AddPollDisplayName"), super.space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);

		permission = new Permission(this, "PERMISSION_ADD_VOTE",
				Messages.getString("PollsTool.AddVoteDescription"),
				Messages.getString("PollsTool.AddVoteDisplayName"), super.space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		permission.addRoleInternal("ISpace.Guest");
		addPermission(permission);

		permission = new Permission(this, "PERMISSION_DELETE_ANY_POLL",
				Messages.getString("PollsTool.DeleteAnyPollDescription"),
				Messages.getString("PollsTool.DeleteAnyPollDisplayName"),
				super.space);
		permission.addRoleInternal("ISpace.Manager");
		addPermission(permission);

		permission = new Permission(this, "PERMISSION_DELETE_OWN_POLL",
				Messages.getString("PollsTool.DeleteOwnPollDescription"),
				Messages.getString("PollsTool.DeleteOwnPollDisplayName"),
				super.space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);

		permission = new Permission(this, "PERMISSION_EDIT_ANY_POLL",
				Messages.getString("PollsTool.EditAnyPollDescription"),
				Messages.getString("PollsTool.EditAnyPollDisplayName"),
				super.space);
		permission.addRoleInternal("ISpace.Manager");
		addPermission(permission);

		permission = new Permission(this, "PERMISSION_EDIT_OWN_POLL",
				Messages.getString("PollsTool.EditOwnPollDescription"),
				Messages.getString("PollsTool.EditOwnPollDisplayName"),
				super.space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);
	}

	@Override
	public void addPollToolListener(IPollsToolListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns null, adding nothing, when the local member lacks PERMISSION_ADD_POLL. On success
	 * the poll is added and persisted, listeners and the workspace are told, and a NEW_POLL
	 * command is saved and sent to other members within one storage transaction.
	 */
	public synchronized IPoll createPoll(String pollQuestion,
			String[] pollChoices, boolean multipleChoices,
			boolean showResultsImmediately, boolean sendMessageToAll,
			boolean showVoterIdentity, boolean closePollManually,
			Date pollClosingDate) {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		if (getPermission("PERMISSION_ADD_POLL").check(getIdentityMember())) {

			CollaberPoll poll = new CollaberPoll(this, pollQuestion,
					pollChoices, multipleChoices, showResultsImmediately,
					sendMessageToAll, showVoterIdentity, closePollManually,
					pollClosingDate);
			pollListAdd(poll);
			this.firePollEvent(poll, EventAdded, null, super.getSpace()
					.getIdentityContact());
			this.notifyModification("polls", this
					.getIdentityMember().getContact());
			// The snapshot goes in cmd.next so that receivers can rebuild the poll through
			// processNewPollEvent.
			PollInfo event = new PollInfo(poll);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(), NEW_POLL,
					poll.getID(), null);
			cmd.next = event;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			obj.commitTransaction();
			return poll;
		}
		return null;
	}

	@Override
	public synchronized void deletePoll(IPoll poll) {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		// Allowed for holders of PERMISSION_DELETE_ANY_POLL, or for the poll's creator with
		// PERMISSION_DELETE_OWN_POLL; the creator is matched by reference equality on the contact.
		// Without permission, nothing happens.
		if (getPermission("PERMISSION_DELETE_ANY_POLL").check(
				getIdentityMember())
				|| ((poll.getCreator() == this.getIdentityMember()
						.getContact()) && getPermission("PERMISSION_DELETE_OWN_POLL")
						.check(this.getIdentityMember()))) {
			// The hidden counters drop only if the poll was actually in the list.
			if (this.pollList.remove(poll)) {
				if (poll.isHidden()) {
					hiddenCount--;
				}
				if (poll.isHiddenFromMe()) {
					hiddenCountLocal--;
				}
			}
			obj.startTransaction();
			// The REMOVE_POLL command carries only the poll ID; receivers look the poll up in
			// their own list.
			Command cmd = new Command(getIdentityMember().getID(),
					REMOVE_POLL, poll.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			if (obj != null) {
				obj.removeFromList(POLL_LIST, poll);
				obj.commit();
			}
			obj.commitTransaction();
			this.firePollEvent(poll, EventRemoved, null, super.getSpace()
					.getIdentityContact());
			this.notifyModification("polls", this
					.getIdentityMember().getContact());
		}
	}

	@Override
	public void removePollToolListener(IPollsToolListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Finds the poll by ID and removes it only if the sending member passes the same delete rules
	 * as deletePoll. The search stops at the first ID match whether or not removal was allowed,
	 * and an unknown ID is ignored.
	 */
	private void processRemovePollEvent(Command data, IMember mem) {
		LOG.info("Poll event removed from " + this.name + "by: " + mem);
		String pollId = data.arg1;
		String name = null;
		for (IPoll poll : pollList) {
			if (poll.getID().equals(pollId)) {
				if (getPermission("PERMISSION_DELETE_ANY_POLL").check(mem)
						|| ((poll.getCreator() == mem.getContact()) && getPermission(
								"PERMISSION_DELETE_OWN_POLL").check(mem))) {
					name = poll.getQuestion();
					pollListRemove(poll);
					this.firePollEvent(poll, EventRemoved, null, mem
							.getContact());
					// The alert carries the poll's question as its payload.
					CollaberPlugin.getCollaber().getAlertManager()
							.fire("com.norbero.collaber.workSpace.pollTool.pollRemoved", 1, name,
									this);
					this.notifyModification("polls", mem
							.getContact());
				}
				break;
			}
		}
	}

	/**
	 * Removes the poll from memory, adjusting the hidden counters, and from the stored list,
	 * committing at once.
	 */
	private void pollListRemove(IPoll poll) {
		loadItems();
		if (this.pollList.remove(poll)) {
			if (poll.isHidden()) {
				hiddenCount--;
			}
			if (poll.isHiddenFromMe()) {
				hiddenCountLocal--;
			}
		}
		if (obj != null) {
			obj.removeFromList(POLL_LIST, poll);
			obj.commit();
		}
	}

	/**
	 * Rebuilds a poll from the received snapshot only if the sender may add polls; otherwise the
	 * command is dropped without any event.
	 */
	private void processNewPollEvent(PollInfo event, IMember mem) {
		if (getPermission("PERMISSION_ADD_POLL").check(mem)) {
			LOG.info("New poll added to " + this.name + "by: " + mem);
			CollaberPoll cp = new CollaberPoll(event, this);
			if (cp != null) {
				pollListAdd(cp);
				this.firePollEvent(cp, EventAdded, null, mem.getContact());
				CollaberPlugin.getCollaber().getAlertManager()
						.fire("com.norbero.collaber.workSpace.pollTool.newPollAdded", 1, cp, this);
				notifyModification("polls", mem.getContact());
			} else {
				LOG.info("Poll Info is null for processing new poll event ");
			}
		}
	}

	/**
	 * Each listener is called in its own try block, so a listener that throws does not stop the
	 * rest; unknown type codes are ignored. For example, EventModified calls pollModified with the
	 * given property.
	 */
	public void firePollEvent(IPoll poll, int type, String property,
			IContact contact) {
		Object[] listeners = this.listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				IPollsToolListener lis = (IPollsToolListener) listeners[i];
				switch (type) {
				case EventRemoved: {
					lis.pollDeleted(poll, contact);
					break;
				}
				case EventAdded: {
					lis.pollAdded(poll, contact);
					break;
				}
				case EventModified: {
					lis.pollModified(poll, property, contact);
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the stored list first, then appends the poll both in memory and in storage and
	 * commits.
	 */
	private void pollListAdd(CollaberPoll n) {
		loadItems();
		pollList.add(n);
		if (obj != null) {
			obj.addToList(POLL_LIST, n);
			obj.commit();
		}
	}

	@Override
	public IToolMetaData getMetaData() {
		PollsToolMetaData data = new PollsToolMetaData(this);
		return data;
	}

	/**
	 * Declares the POLL_LIST slot in the storage schema; createChild pairs with it by supplying a
	 * CollaberPoll object for each entry under that name.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(POLL_LIST, (short) 20, CollaberPoll.class.getName(), 0,
				new int[] {});
	}

	@Override
	public IDataObject createChild(String name) {
		// Returns an empty CollaberPoll for POLL_LIST entries; other names go to the base class.
		if (name.equals(POLL_LIST)) {
			return new CollaberPoll(this);
		}
		return super.createChild(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		if (!isPollItemsLoaded && obj != null) {
			obj.getList(POLL_LIST, pollList);
			isPollItemsLoaded = true;
			for (IPoll poll : pollList) {
				if (poll.isHidden()) {
					hiddenCount++;
				}
				if (poll.isHiddenFromMe()) {
					hiddenCountLocal++;
				}
			}
		}
		return pollList;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		loadItems();
		for (IPoll poll : pollList) {
			obj.addToList(POLL_LIST, poll);
			isPollItemsLoaded = true;
		}
		obj.commit();
	}

	/**
	 * Marks only the polls already in memory; it does not call loadItems.
	 */
	public void markChildrenRead() {
		for (CollaberPoll eachPoll : pollList) {
			eachPoll.setRead(true);
		}
	}

	/**
	 * Leaves out polls hidden for everyone. A poll hidden only from this member is returned only
	 * while showHiddenObjects is true; for example, after setShowHiddenObjects(true) it appears.
	 */
	public IPoll[] getPolls() {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		ArrayList<IPoll> ret = new ArrayList<IPoll>();
		for (IPoll poll : pollList) {
			if (!poll.isHidden() && (showHiddenObjects || !poll.isHiddenFromMe())) {
				ret.add(poll);
			}
		}
		return ret.toArray(new IPoll[ret.size()]);
	}

	public CollaberPoll getPoll(String id) {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		for (CollaberPoll poll : pollList) {
			if (poll.getID().equals(id)) {
				return poll;
			}
		}
		return null;
	}

	/**
	 * getStatus true counts as open and false as closed; this method and getClosedPolls split the
	 * whole list, hidden polls included.
	 */
	public IPoll[] getOpenedPolls() {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		ArrayList<IPoll> openedPolls = new ArrayList<IPoll>();
		for (int i = 0; i < this.pollList.size(); i++) {
			if (pollList.get(i).getStatus() == true) {
				openedPolls.add(pollList.get(i));
			}
		}
		return openedPolls.toArray(new IPoll[0]);
	}

	public IPoll[] getClosedPolls() {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		ArrayList<IPoll> closedPolls = new ArrayList<IPoll>();
		for (int i = 0; i < this.pollList.size(); i++) {
			if (pollList.get(i).getStatus() == false) {
				closedPolls.add(pollList.get(i));
			}
		}
		return closedPolls.toArray(new IPoll[0]);
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	/**
	 * Of these IDs, this class itself fires only newPollAdded and pollRemoved.
	 */
	@Override
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.workSpace.pollTool.newPollAdded",
				"com.norbero.collaber.workSpace.pollTool.pollRemoved",
				"com.norbero.collaber.workSpace.tool.publicLabelAdded",
				"com.norbero.collaber.workSpace.tool.publicLabelRemoved",
				"com.norbero.collaber.workSpace.tool.toolInfoChanged" };
	}

	/**
	 * Unlike getPolls, the returned array includes hidden polls.
	 */
	public CollaberPoll[] getCollaberPolls() {
		loadItems();
		return pollList.toArray(new CollaberPoll[0]);
	}

	/**
	 * Unlike firePollEvent, a listener that throws here stops the loop and the exception
	 * propagates to the caller.
	 */
	public void toolObjectModified(IPoll poll, String property,
			IContact contact) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IPollsToolListener listener = (IPollsToolListener) list[i];
			listener.pollModified(poll, property, contact);
		}
		notifyModification("polls", contact);
	}

	/**
	 * Besides informing listeners and the workspace, it recomputes isRead as the AND of every
	 * poll's read flag; an empty list leaves the tool read. For example, three polls with one
	 * unread give isRead false.
	 */
	@Override
	public void notifyModification(String property, IContact contact) {
		for (Object listener : listeners.getListeners()) {
			((IPollsToolListener) listener).toolModified(this, property);
		}
		isRead = true;
		for (IPoll each : pollList) {
			isRead &= each.isRead();
		}
		space.toolModified(property, this, contact);
	}

	@Override
	public void deleteToolData() {
		loadItems();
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
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		switch (data.command) {
		case NEW_POLL:
			if (data.next == null) {
				return false;
			}
			PollInfo event = (PollInfo) data.next;
			processNewPollEvent(event, mem);
			break;

		case REMOVE_POLL:
			processRemovePollEvent(data, mem);
			break;
		// Forwards the nested command to the poll with the matching ID, which applies it itself;
		// an unknown poll ID is ignored.
		case POLL_DATA:
			LOG.info("Polls Tool poll data changed from: " + mem);
			String pollId = data.arg1;
			CollaberPoll poll = null;
			for (IPoll polls : pollList) {
				if (polls.getID().equals(pollId)) {
					poll = (CollaberPoll) polls;
					break;
				}
			}
			if (poll != null) {
				if (data.next != null) {
					poll.processCommand((Command) data.next, mem);
				}
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		if (tool == this) {
			return;
		}
		if (!isPollItemsLoaded) {
			loadItems();
		}
		if (getPermission("PERMISSION_ADD_POLL").check(getIdentityMember())) {
			// copy the polls of the source tool into this one
			if (tool instanceof PollsTool) {
				for (IPoll poll : ((PollsTool) tool).getCollaberPolls()) {
					copyPoll(poll);
				}
			}
		}
	}

	/**
	 * Copies only the question, the choices and the settings; votes and hidden state are not
	 * carried over. The permission is checked here and again inside createPoll.
	 */
	public synchronized IPoll copyPoll(IPoll poll) {
		if (!isPollItemsLoaded) {
			loadItems();
		}
		if (getPermission("PERMISSION_ADD_POLL").check(getIdentityMember())) {
			IPoll newPoll = this.createPoll(poll.getQuestion(),
					poll.getChoices(), poll.isMultipleChoice(),
					poll.isShowResultsImmediately(),
					poll.doSendResultsToAll(), poll.doShowVoterIdentity(),
					poll.haveToCloseManually(), poll.getClosingDate());
			return newPoll;
		}
		return null;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case NEW_POLL:
			IPoll poll = getPoll(cmd.arg1);
			if (poll != null) {
				return new PollInfo((CollaberPoll) poll);
			}
			break;
		case POLL_DATA:
			CollaberPoll dataPoll = getPoll(cmd.arg1);
			if (dataPoll != null) {
				return dataPoll.getCommand(cmd.memberID, cmd.version);
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof IPoll) {
			command.command = POLL_DATA;
			command.arg1 = ((IPoll) sender).getID();
		}
	}

	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void objectHidden(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal++;
		} else {
			hiddenCount++;
		}
		firePollEvent((IPoll) object, EventRemoved, null, getIdentityMember()
				.getContact());
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal--;
		} else {
			hiddenCount--;
		}
		firePollEvent((IPoll) object, EventAdded, null, getIdentityMember()
				.getContact());
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it fires an added event for each locally
	 * hidden poll when turning on, and a removed event for each when turning off, in step with
	 * what getPolls now returns.
	 */
	public void setShowHiddenObjects(boolean val) {
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (IPoll poll : pollList) {
				if (poll.isHiddenFromMe()) {
					firePollEvent(poll, EventAdded, null, getIdentityMember()
							.getContact());
				}
			}
		} else {
			for (IPoll poll : pollList) {
				if (poll.isHiddenFromMe()) {
					firePollEvent(poll, EventRemoved, null, getIdentityMember()
							.getContact());
				}
			}
		}
	}
}
