/*
 * Keeps a workspace discussion of topics and their responses, held in memory lists and saved as
 * the stored "topic" child list. Local actions (addNewTopic, addNewResponse, deleteTopic) check a
 * permission and update the lists. They then save and send a Command inside a transaction, save
 * the whole tool and notify listeners. Commands from other members enter through processCommand,
 * which dispatches on the command code to handlers that check the sender's permission and apply
 * the same changes. Topics load lazily through loadItems, which many accessors call first.
 * Hidden-topic counters track main topics only.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionToolListener;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.discussion.internal.migrator.Migrator;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class DiscussionTool extends AbstractTool implements IDiscussionTool,
		IAlertProvider, IHideableObjectParent {

	private static Logger LOG = Logger.getLogger(DiscussionTool.class);

	/**
	 * Type codes for fireTopicEvent, whose switch maps -1 to topicRemoved and 0 to topicAdded; any
	 * other value notifies no listener.
	 */
	private static final int EventRemoved = -1;
	private static final int EventAdded = 0;

	/**
	 * Name of the stored child list holding every topic and response; create, createChild,
	 * loadItems, save and the handlers all use it.
	 */
	private static final String TOPIC = "topic";

	/**
	 * Only isLocked and lock() read this flag, and nothing in this class assigns it, so it keeps
	 * its default false.
	 */
	private boolean lock;
	/**
	 * allTopics holds every topic and response and mainTopics only those without a parent;
	 * responses is filled only by the metadata constructor.
	 */
	private ArrayList<DiscussionTopic> allTopics = new ArrayList<DiscussionTopic>();
	private ArrayList<DiscussionTopic> mainTopics = new ArrayList<DiscussionTopic>();
	private ArrayList<DiscussionTopic> responses = new ArrayList<DiscussionTopic>();
	/**
	 * Set once allTopics has been filled, by metadata, by loadItems or by save, so loadItems reads
	 * the stored list only while it is still false.
	 */
	private boolean isDiscussionItemsLoaded = false;
	private boolean showHiddenObjects;
	/**
	 * hiddenCount counts main topics hidden for everyone and hiddenCountLocal those hidden from
	 * this member; getMainTopics sizes its result array from hiddenCount.
	 */
	private int hiddenCount;
	private int hiddenCountLocal;
	/**
	 * Eclipse ListenerList.getListeners returns an array snapshot, so listeners added or removed
	 * during a notification loop do not disturb it.
	 */
	private ListenerList collaberDiscussionListener = new ListenerList();

	/**
	 * Command codes stored in Command.command; processCommand and getCommandData switch on them,
	 * and fillCommandData stamps DISCUSSION_TOPIC_DATA on commands raised by a topic.
	 */
	public static final short NEW_RESPONSE = 201;
	public static final short NEW_TOPIC = 202;
	public static final short TOPIC_DELETION = 203;
	public static final short DISCUSSION_TOPIC_DATA = 204;

	/**
	 * Builds a tool with no topics in memory; they are read later by loadItems from the stored
	 * object.
	 */
	public DiscussionTool(ICollaberWorkSpace space, DiscussionToolManager dtm) {
		super(space, dtm);
		registerAlerts();
	}

	/**
	 * Registers this tool with the alert manager.
	 */
	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	// built from received meta data
	public DiscussionTool(IToolMetaData irmd, ICollaberWorkSpace space,
			DiscussionToolManager dtm) {
		super(space, dtm, irmd);
		DiscussionToolMetaData dtmd = (DiscussionToolMetaData) irmd;
		// Each received topic info becomes a DiscussionTopic whose creator is looked up in the
		// space identity by creator id. The flag is set inside the loop, so an empty topicInfo
		// leaves it false and loadItems can still read the store.
		for (DiscussionTopicInfo dti : dtmd.topicInfo) {
			DiscussionTopic inf = new DiscussionTopic(this, dti, this.space
					.getIdentity().getContact(dti.getCreatorId()));
			allTopics.add(inf);
			isDiscussionItemsLoaded = true;
		}

		// Parents are linked in a second pass so a response can come before its parent in
		// topicInfo. Unlike loadItems, this path also fills responses.
		for (DiscussionTopic topic : allTopics) {
			String parentId = topic.getparentId();
			if (parentId != null) {
				DiscussionTopic parent = getParent(parentId);
				if (parent != null) {
					topic.setDTParent(parent);
					responses.add(topic);
					parent.addResponse(topic);
				}
			} else {
				mainTopics.add(topic);
				// Hidden counters are only kept for main topics; a hidden response changes
				// neither.
				if (topic.isHidden())
					hiddenCount++;
				if (topic.isHiddenFromMe())
					hiddenCountLocal++;
			}
		}
		registerAlerts();
	}

	// new object
	public DiscussionTool(String name, String desc, ICollaberWorkSpace space,
			DiscussionToolManager dtm) {
		super(space, dtm, name, desc);
		registerAlerts();
		// Only this constructor creates the permission set.
		initPermissions();
	}

	/**
	 * Defines the five permissions that getPermission looks up by id elsewhere in this class, each
	 * given to the roles in its string array: adding is allowed for managers and participants, and
	 * deleting or editing any topic only for managers.
	 */
	private void initPermissions() {
		createPermission("PERMISSION_ADD_TOPIC",
				Messages.getString("DiscussionTool.AddTopicDescription"), //$NON-NLS-1$
				Messages.getString("DiscussionTool.AddTopicDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_DELETE_ANY_TOPIC",
				Messages.getString("DiscussionTool.DeleteAnyTopicDescription"), //$NON-NLS-1$
				Messages.getString("DiscussionTool.DeleteAnyTopicDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_DELETE_OWN_TOPIC",
				Messages.getString("DiscussionTool.DeleteOwnTopicDescription"), //$NON-NLS-1$
				Messages.getString("DiscussionTool.DeleteOwnTopicDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_ANY_TOPIC",
				Messages.getString("DiscussionTool.EditAnyTopicDescription"), //$NON-NLS-1$
				Messages.getString("DiscussionTool.EditAnyTopicDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_EDIT_OWN_TOPIC",
				Messages.getString("DiscussionTool.EditOwnTopicDescription"), //$NON-NLS-1$
				Messages.getString("DiscussionTool.EditOwnTopicDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares the "topic" child list of DiscussionTopic objects; createChild supplies the
		// empty instances when that list is read back.
		os.add(TOPIC, (short) 20,
				DiscussionTopic.class.getName(), 0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		// A "topic" child is a new DiscussionTopic bound to this tool; any other name goes to
		// AbstractTool.
		if (name.equals(TOPIC)) {
			return new DiscussionTopic(this);
		}
		return super.createChild(name);
	}

	public boolean isLocked() {
		return lock;
	}

	/**
	 * Returns the live allTopics list, not a copy. Because linking runs after the whole list is
	 * read, a response stored before its parent still finds it. A response whose parent id matches
	 * nothing stays in allTopics but joins neither mainTopics nor a parent.
	 */
	public List<? extends AbstractSpaceObject> loadItems() {
		// With no stored object yet, nothing is read and the flag stays false, so a later call
		// tries again.
		if (!isDiscussionItemsLoaded && obj != null) {
			obj.getList(TOPIC, allTopics);
			isDiscussionItemsLoaded = true;
			for (DiscussionTopic topic : allTopics) {
				String parentId = topic.getparentId();
				if (parentId != null) {
					DiscussionTopic parent = getParent(parentId);
					if (parent != null) {
						topic.setDTParent(parent);
						parent.addResponse(topic);
					}
				} else {
					mainTopics.add(topic);
					if (topic.isHidden())
						hiddenCount++;
					if (topic.isHiddenFromMe())
						hiddenCountLocal++;
				}
			}
		}
		return allTopics;
	}

	/**
	 * Linear scan by id that skips topics with a null id and returns the first match, or null, so
	 * linking n topics costs up to n*n comparisons.
	 */
	private DiscussionTopic getParent(String parentId) {
		for (DiscussionTopic element : allTopics) {
			if (element.getID() != null && element.getID().equals(parentId)) {
				return element;
			}
		}
		return null;
	}

	public boolean lock() {
		return lock;
	}

	/**
	 * data.arg1 carries the id of the topic to delete; an unknown id is logged and ignored.
	 */
	private void processTopicDeletion(Command data, IMember mem) {
		IDiscussionTopic top = null;
		for (IDiscussionTopic topic : allTopics) {
			if (topic.getID().equals(data.arg1)) {
				top = topic;
				break;
			}
		}

		if (top == null) {
			LOG.info("Required Topic not found");
			return;
		}

		// Allowed if the sender may delete any topic, or if the sender's contact is the same
		// object as the creator and may delete its own.
		if (getPermission("PERMISSION_DELETE_ANY_TOPIC").check(mem)
				|| (top.getCreator() == mem.getContact()
						&& getPermission("PERMISSION_DELETE_OWN_TOPIC").check(
								mem))) {
			LOG.info("Dicussion Tool - Topic Deletion : " + mem.toString());
			if (top != null) {
				internalDelete(top);
			}
			// The whole tool is saved again after the subtree has been removed from the stored
			// list.
			save(obj, space);
			fireTopicEvent(top, EventRemoved, mem.getContact());
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.discussionTool.discussionTopicDeleted",
							1, top, this);
			notifyModification("topics", mem.getContact());
		}
	}

	/**
	 * data.next must carry the sender's DiscussionTopicInfo; the new topic gets the sender's
	 * contact as creator.
	 */
	private void processNewTopicEvent(Command data, IMember mem) {
		if (data.next == null) {
			LOG.info("Dicussion Tool - New Topic Info is null ");
			return;
		}
		LOG.info("Dicussion Tool - New Topic : " + mem.toString());
		DiscussionTopicInfo event = (DiscussionTopicInfo) data.next;
		if (getPermission("PERMISSION_ADD_TOPIC").check(mem)) {
			DiscussionTopic topic = new DiscussionTopic(this, event,
					mem.getContact());
			allTopics.add(topic);
			mainTopics.add(topic);
			// Appends just this topic to the stored list and commits, instead of rewriting the
			// whole tool through save.
			obj.addToList(TOPIC, topic);
			obj.commit();
			fireTopicEvent(topic, EventAdded, mem.getContact());
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.discussionTool.newDiscussionTopic",
							1, topic, this);
			notifyModification("topics", mem.getContact());
		}
	}

	/**
	 * data.next carries the NewResponseEvent, which names the parent by id.
	 */
	private void processNewResponse(Command data, IMember mem) {

		if (data.next == null) {
			LOG.info("Dicussion Tool - New ResponseEvent is null : "
					+ mem.toString());
			return;
		}
		LOG.info("Dicussion Tool - New Response : " + mem.toString());
		NewResponseEvent event = (NewResponseEvent) data.next;
		if (getPermission("PERMISSION_ADD_TOPIC").check(mem)) {
			DiscussionTopic topic = new DiscussionTopic(this, event, mem);
			for (IDiscussionTopic top : allTopics) {
				// The first topic whose id equals the event's parent id becomes the parent.
				if (top.getID().equals(event.getParentId())) {
					topic.setDTParent(top);
					break;
				}
			}
			allTopics.add(topic);
			// If the parent id matched no known topic, getParentTopic is null here and the
			// response is kept but attached to nothing.
			if (topic.getParentTopic() != null)
				topic.getParentTopic().addResponse(topic);
			obj.addToList(TOPIC, topic);
			obj.commit();
			fireTopicEvent(topic, EventAdded, mem.getContact());
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.discussionTool.discussionResponse",
							1, topic, this);
			notifyModification("topics", mem.getContact());
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		for (DiscussionTopic dt : allTopics) {
			obj.addToList(TOPIC, dt);
			isDiscussionItemsLoaded = true;
		}
		obj.commit();
	}

	@Override
	public IToolMetaData getMetaData() {
		// The metadata is built from this tool, and the metadata constructor rebuilds topics from
		// its topicInfo.
		DiscussionToolMetaData data = new DiscussionToolMetaData(this);
		return data;
	}

	/**
	 * Returns an empty discussion topic created by the current member.
	 * */

	public synchronized IDiscussionTopic createNewTopic() {
		// The new topic is in no list and has not been sent; it joins the discussion only when
		// passed to addNewTopic.
		DiscussionTopic topic = new DiscussionTopic(this,
				space.getIdentityMember(), null);
		return topic;
	}

	public synchronized IDiscussionTopic createReply(IDiscussionTopic parent) {
		// The reply gets the parent both through the constructor and through setDTParent, but
		// stays detached until addNewResponse adds it.
		DiscussionTopic response = new DiscussionTopic(this,
				space.getIdentityMember(), parent);
		response.setDTParent(parent);
		return response;
	}

	public void addDiscussionToolListener(IDiscussionToolListener listener) {
		this.collaberDiscussionListener.add(listener);
	}

	public void removeDiscussionToolListener(IDiscussionToolListener listener) {
		this.collaberDiscussionListener.remove(listener);
	}

	/**
	 * Records and broadcasts an existing response without changing any local list. The command has
	 * the topic id in arg1 and the event in next, and it is saved and sent within one transaction.
	 */
	public void sendNewResponseToMembers(DiscussionTopic topic) {
		NewResponseEvent event = new NewResponseEvent(topic);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				NEW_RESPONSE, topic.getID(), null);
		cmd.next = event;
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		obj.commitTransaction();
	}

	/**
	 * Returns the visible main discussion topics
	 */
	public IDiscussionTopic[] getTopics() {
		loadItems();
		ArrayList<IDiscussionTopic> ret = new ArrayList<IDiscussionTopic>();
		for (IDiscussionTopic topic : mainTopics) {
			// Topics hidden for everyone are always left out; topics hidden only from this member
			// appear while showHiddenObjects is true.
			if (!topic.isHidden()
					&& (showHiddenObjects || !topic.isHiddenFromMe())) {
				ret.add(topic);
			}
		}
		return ret.toArray(new IDiscussionTopic[ret.size()]);
	}

	protected IDiscussionTopic[] getMainTopics() {
		loadItems();
		// For example, 5 main topics with hiddenCount 2 give an array of length 3, filled with the
		// non-hidden topics; this holds only while hiddenCount equals the number of hidden main
		// topics.
		IDiscussionTopic[] ret = new IDiscussionTopic[mainTopics.size()
				- hiddenCount];
		int index = 0;
		for (IDiscussionTopic topic : mainTopics) {
			if (!topic.isHidden()) {
				ret[index++] = topic;
			}
		}
		return ret;
	}

	@Override
	public String[] getSupportedAlerts() {
		// The first three alert ids are the ones the command handlers in this class fire.
		return new String[] {
				"com.norbero.collaber.workSpace.discussionTool.discussionResponse",
				"com.norbero.collaber.workSpace.discussionTool.newDiscussionTopic",
				"com.norbero.collaber.workSpace.discussionTool.discussionTopicDeleted",
				"com.norbero.collaber.workSpace.tool.publicLabelAdded",
				"com.norbero.collaber.workSpace.tool.publicLabelRemoved",
				"com.norbero.collaber.workSpace.tool.toolInfoChanged" };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	/**
	 * Without the add permission nothing happens. Attachment use counts rise before storing. The
	 * order is lists first, then command saved and sent, the whole tool saved and the transaction
	 * committed, and listeners notified last.
	 */
	public synchronized void addNewTopic(IDiscussionTopic topic) {
		loadItems();
		if (getPermission("PERMISSION_ADD_TOPIC").check(getIdentityMember())) {
			for (IAttachment attach : topic.getAttachments()) {
				attach.incrementUseCount();
			}
			DiscussionTopicInfo event = new DiscussionTopicInfo(
					(DiscussionTopic) topic);
			allTopics.add((DiscussionTopic) topic);
			mainTopics.add((DiscussionTopic) topic);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					NEW_TOPIC, topic.getID(), null);
			cmd.next = event;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			fireTopicEvent(topic, EventAdded, getIdentityMember().getContact());
			notifyModification("topics", getIdentityMember()
					.getContact());
		}
	}

	/**
	 * Each listener call is wrapped in try/catch, so one listener that throws does not stop the
	 * rest.
	 */
	public void fireTopicEvent(IDiscussionTopic topic, int type,
			IContact contact) {
		Object[] listeners = this.collaberDiscussionListener.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				IDiscussionToolListener lis = (IDiscussionToolListener) listeners[i];
				switch (type) {
				case EventRemoved:
					lis.topicRemoved(topic, contact);
					break;
				case EventAdded:
					lis.topicAdded(topic, contact);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The response must already have a parent topic, which createReply sets. Unlike addNewTopic it
	 * goes into allTopics but not mainTopics.
	 */
	public synchronized void addNewResponse(IDiscussionTopic response) {
		loadItems();
		if (getPermission("PERMISSION_ADD_TOPIC").check(getIdentityMember())) {
			// status 2: the parent topic is closed for responses
			if (response.getParentTopic().getStatus() == IDiscussionTopic.STATUS_CLOSE)
				return;
			response.getParentTopic().addResponse(response);
			for (IAttachment attach : response.getAttachments()) {
				attach.incrementUseCount();
			}

			allTopics.add((DiscussionTopic) response);
			NewResponseEvent event = new NewResponseEvent(
					(DiscussionTopic) response);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					NEW_RESPONSE, response.getID(), null);
			cmd.next = event;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			fireTopicEvent(response, EventAdded, getIdentityMember()
					.getContact());
			notifyModification("topics", getIdentityMember()
					.getContact());
		}

	}

	public synchronized void deleteTopic(IDiscussionTopic topic) {
		loadItems();
		// Deletion is allowed for the creator, compared by contact identity, who holds the
		// delete-own permission, or for anyone holding the delete-any permission.
		if ((topic.getCreator() == getIdentityMember().getContact() && getPermission(
				"PERMISSION_DELETE_OWN_TOPIC").check(getIdentityMember()))
				|| getPermission("PERMISSION_DELETE_ANY_TOPIC").check(
						getIdentityMember())) {
			internalDelete(topic);
			if (topic.getParentTopic() == null) {
				mainTopics.remove(topic);
			} else {
				DiscussionTopic temp = (DiscussionTopic) topic.getParentTopic();
				responses.remove(topic);
			}
			allTopics.remove(topic);
			obj.startTransaction();
			// The command carries only the topic id in arg1; receivers run processTopicDeletion,
			// which removes the same subtree from their own lists.
			Command cmd = new Command(getIdentityMember().getID(),
					TOPIC_DELETION, topic.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			fireTopicEvent(topic, EventRemoved, getIdentityMember()
					.getContact());
			notifyModification("topics", getIdentityMember()
					.getContact());
		}
	}

	/**
	 * Deletes the topic's attachments from the document store and removes the topic from the lists
	 * and the stored list. It then deletes its descendants recursively and detaches it from its
	 * parent. Returns whether the topic was in allTopics.
	 */
	private boolean internalDelete(IDiscussionTopic topic) {
		deleteAttachments(topic);
		boolean deleted = allTopics.remove(topic);
		if (mainTopics.contains(topic)) {
			mainTopics.remove(topic);
			// a deleted main topic no longer counts as hidden, so getTopics sizes its array right
			if (topic.isHidden())
				hiddenCount--;
			if (topic.isHiddenFromMe())
				hiddenCountLocal--;
		}
		obj.removeFromList(TOPIC, topic);
		// Children are found by scanning a copy of allTopics after the topic itself has been
		// removed, so the recursive removals do not make the scan skip a sibling.
		for (DiscussionTopic temp : new ArrayList<DiscussionTopic>(allTopics)) {
			if (temp != null && temp.getParentTopic() == topic) {
				internalDelete(temp);
				((DiscussionTopic) topic).removeResponse(temp);
			}
		}
		if (topic.getParentTopic() != null)
			((DiscussionTopic) topic.getParentTopic()).removeResponse(topic);
		return deleted;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Listeners are told first. isRead is then the AND of every topic's isRead: three topics with
	 * one unread give false, and with no topics isRead is left as it was.
	 */
	public void notifyModification(String property, IContact mem) {
		for (Object listener : collaberDiscussionListener.getListeners()) {
			((IDiscussionToolListener) listener).toolModified(this, property);
		}
		if (allTopics.size() > 0) {
			isRead = true;
			for (IDiscussionTopic each : allTopics)
				isRead = isRead & each.isRead();
		}
		this.space.toolModified(property, this, mem);
	}

	/**
	 * Only an IDiscussionTopic source produces topicModified calls, but notifyModification always
	 * runs, reporting "topics" whatever the property.
	 */
	public void toolObjectModified(Object obj, String property, IContact mem) {
		for (Object list : collaberDiscussionListener.getListeners()) {
			IDiscussionToolListener listener = (IDiscussionToolListener) list;
			if (obj instanceof IDiscussionTopic) {
				IDiscussionTopic topic = (IDiscussionTopic) obj;
				listener.topicModified(topic, property, mem);
			}
		}
		notifyModification("topics", mem);
	}

	public IDiscussionTopic[] getAllTopics() {
		loadItems();
		return allTopics.toArray(new IDiscussionTopic[0]);
	}

	public int getTopicsCount() {
		loadItems();
		return allTopics.size();
	}

	/**
	 * No loadItems call here, so only topics already in memory are marked, and no listener is
	 * notified.
	 */
	public synchronized void markChildrenRead() {
		for (DiscussionTopic subTopic : allTopics) {
			subTopic.setRead(true);
		}
	}

	public synchronized void deleteAttachments(IDiscussionTopic topic) {
		IDocumentStore store = getSpace().getDocumentStore();
		for (IAttachment attachment : topic.getAttachments()) {
			store.deleteAttachment(attachment);
		}
	}

	/**
	 * Each topic taken from allTopics is in it, so internalDelete returns true and x-- brings the
	 * index back to 0. Descendants deleted recursively shrink the list too, and size() is read
	 * again on each pass, so the loop ends with allTopics empty.
	 */
	public synchronized void deleteToolData() {
		loadItems();
		for (int x = 0; x < allTopics.size(); x++) {
			if (internalDelete(allTopics.get(x))) {
				x--;
			}
		}
	}

	@Override
	public IMigrator getMigrator() {
		// The discussion Migrator wraps the base tool's migrator.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		// Adding 0 keeps the version equal to the base tool's version.
		return super.getVersion() + 0;
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The base class handles a command first; only codes it leaves unhandled reach the switch.
		if (super.processCommand(data, mem)) {
			return true;
		}

		// Loading first lets the handlers find topics by id in the full lists.
		loadItems();
		switch (data.command) {
		// These three cases return true even when a permission check made the handler do nothing.
		case NEW_RESPONSE:
			processNewResponse(data, mem);
			break;
		case NEW_TOPIC:
			processNewTopicEvent(data, mem);
			break;
		case TOPIC_DELETION:
			processTopicDeletion(data, mem);
			break;
		// Forwards the nested command in data.next to the topic named by arg1, and returns false
		// when that topic or the nested command is missing.
		case DISCUSSION_TOPIC_DATA:
			LOG.info("Dicussion Tool - Discussion Topic Data : "
					+ mem.toString());
			String topicId = data.arg1;
			DiscussionTopic topic = getTopic(topicId);
			if (topic == null) {
				LOG.info("Required Topic not found");
				return false;
			}
			if (data.next == null) {
				LOG.info("Discussion topic data, command is null ");
				return false;
			}
			topic.processCommand((Command) data.next, mem);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Matches any topic or response by id. It does not load items, so processCommand and
	 * getCommandData call loadItems before it.
	 */
	public DiscussionTopic getTopic(String responseID) {
		for (DiscussionTopic each : allTopics) {
			if (each.getID().equals(responseID)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Rewrites the whole tool into its stored object, with the space as parent.
	 */
	public void saveChanges() {
		save(obj, space);
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		// Copying a tool onto itself returns at once, before the cast.
		if (tool == this) {
			return;
		}

		// The source must be a DiscussionTool; only its non-hidden main topics are copied, each
		// with its response tree.
		DiscussionTool discussionTool = (DiscussionTool) tool;
		if (getPermission("PERMISSION_ADD_TOPIC").check(getIdentityMember())) {
			for (IDiscussionTopic topic : discussionTool.getMainTopics()) {
				copyTopic(topic, null);
			}
		}
	}

	/**
	 * Builds a new topic owned by this member, with the source's content, subject and attachments
	 * copied into this space's document store. It adds the new topic as a main topic or a
	 * response, which sends its own command. Then it copies each response under the new topic,
	 * depth first.
	 */
	public IDiscussionTopic copyTopic(IDiscussionTopic topic,
			IDiscussionTopic parentTopic) {
		if (getPermission("PERMISSION_ADD_TOPIC").check(getIdentityMember())) {
			try {
				DiscussionTopic newTopic = new DiscussionTopic(this,
						getIdentityMember(), parentTopic);
				newTopic.setMessageContent(topic.getMessageContent());
				newTopic.setSubject(topic.getSubject());
				for (IAttachment at : topic.getAttachments()) {
					IDocumentStore store = space.getDocumentStore();
					InputStream stream = at.getStream();
					IAttachment newAttachment = store.createDocument(stream,
							at.getFileName());
					// createDocument has consumed the stream by this point, so it is closed before
					// the next attachment.
					stream.close();
					newTopic.addAttachment(newAttachment);
				}
				if (parentTopic == null) {
					addNewTopic(newTopic);
				} else {
					addNewResponse(newTopic);
				}

				for (IDiscussionTopic response : ((DiscussionTopic) topic)
						.getAllResponses()) {
					copyTopic(response, newTopic);
				}
				return newTopic;
			} catch (IOException e) {
				// After an IOException the tool is saved and null is returned; copies already
				// added stay in place.
				e.printStackTrace();
			}
			this.save(obj, space);
		}
		return null;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Rebuilds a saved command's payload from current topic state by id. It returns null when
		// the topic is gone or the code has no payload, as with TOPIC_DELETION.
		loadItems();
		switch (cmd.command) {
		case NEW_RESPONSE:
			DiscussionTopic topic = getTopic(cmd.arg1);
			if (topic != null) {
				return new NewResponseEvent(topic);
			}
			break;
		case NEW_TOPIC:
			topic = getTopic(cmd.arg1);
			if (topic != null) {
				return new DiscussionTopicInfo(topic);
			}
			break;
		case DISCUSSION_TOPIC_DATA:
			topic = getTopic(cmd.arg1);
			if (topic != null) {
				// For topic data, the topic itself supplies the nested command for the given
				// member id and version.
				return topic.getCommand(cmd.memberID, cmd.version);
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		// Commands raised by a topic become DISCUSSION_TOPIC_DATA with the topic id, which
		// processCommand uses on receivers to route the nested command back to that topic.
		if (sender instanceof IDiscussionTopic) {
			command.command = DISCUSSION_TOPIC_DATA;
			command.arg1 = ((IDiscussionTopic) sender).getID();
		}
	}

	@Override
	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void objectHidden(IHideableObject object, boolean local) {
		// Only main topics change a counter, and local chooses which one. Listeners get
		// topicRemoved for any hidden topic, including a response.
		if (((IDiscussionTopic) object).getParentTopic() == null) {
			if (local)
				hiddenCountLocal++;
			else
				hiddenCount++;
		}
		fireTopicEvent((IDiscussionTopic) object, EventRemoved,
				getIdentityMember().getContact());
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		// Mirrors objectHidden: main topics decrement the chosen counter, and listeners get
		// topicAdded for any topic that becomes visible.
		if (((IDiscussionTopic) object).getParentTopic() == null) {
			if (local)
				hiddenCountLocal--;
			else
				hiddenCount--;
		}
		fireTopicEvent((IDiscussionTopic) object, EventAdded,
				getIdentityMember().getContact());
	}

	@Override
	public void setShowHiddenObjects(boolean val) {
		// Nothing happens when the value is unchanged. Otherwise listeners get an added or removed
		// event for every topic hidden from this member, responses included.
		if (showHiddenObjects == val)
			return;
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (IDiscussionTopic topic : allTopics) {
				if (topic.isHiddenFromMe()) {
					fireTopicEvent(topic, EventAdded, getIdentityMember()
							.getContact());
				}
			}
		} else {
			for (IDiscussionTopic topic : allTopics) {
				if (topic.isHiddenFromMe()) {
					fireTopicEvent(topic, EventRemoved, getIdentityMember()
							.getContact());
				}
			}
		}
	}
}
