/*
 * Holds one topic's fields and keeps its stored record, the commands sent to other members and the
 * tool's listeners in step. Each local setter checks edit rights through canChange, updates the
 * field, then sendChange records a command, forwards it through the tool, rewrites the record
 * inside one transaction and notifies. Commands from other members enter processCommand, which
 * applies them only when the sender may edit, then marks the topic unread and fires the modified
 * alert. Replies are linked in memory through addResponse and filtered by visibility in
 * getResponses.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A main topic or a reply of a discussion tool. The tool keeps all of them in one flat list;
 * a reply points to its topic by parentId. Changes of a stored topic are saved and sent to the
 * other members as topic commands, which the tool wraps as DISCUSSION_TOPIC_DATA.
 */
public class DiscussionTopic extends ExtendableSpaceObject implements
		IDiscussionTopic, IAlertProvider {

	/**
	 * Field names shared by create, save and load; renaming one breaks reading records already
	 * stored under the old name.
	 */
	private static final String ID = "id";
	private static final String PARENT_ID = "parentId";
	private static final String SUBJECT = "subject";
	private static final String CONTENT = "content";
	private static final String STATUS = "status";
	private static final String ATTACHMENTS = "attachments";

	// Topic commands; values travel in next (subject, content, attachment) or arg1 (status,
	// attachment id), and getCommandData rebuilds next from the current state.
	private static final short SUBJECT_CHANGED = 201;
	private static final short CONTENT_CHANGED = 202;
	private static final short STATUS_CHANGED = 203;
	private static final short ATTACHMENT_ADDED = 204;
	/**
	 * processCommand accepts only codes from SUBJECT_CHANGED to ATTACHMENT_REMOVED, so a new code
	 * must keep this range contiguous or the check there has to change.
	 */
	private static final short ATTACHMENT_REMOVED = 205;

	private DiscussionTool tool;
	private String id;
	private String parentId;
	/**
	 * Only setDTParent sets this; topics built by load or from a snapshot carry parentId alone
	 * until it is called.
	 */
	private IDiscussionTopic parent;
	private String subject = "";
	private String content = "";
	private short status = STATUS_OPEN;
	/**
	 * save stores only the attachment ids; load resolves them again through the space's document
	 * store.
	 */
	private ArrayList<IAttachment> attachments = new ArrayList<IAttachment>();
	/**
	 * Filled only through addResponse and never written by save.
	 */
	private ArrayList<IDiscussionTopic> responses = new ArrayList<IDiscussionTopic>();

	/**
	 * Empty topic, filled by load.
	 */
	public DiscussionTopic(DiscussionTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	/**
	 * New topic of the given member; a reply when parent is not null.
	 */
	public DiscussionTopic(DiscussionTool tool, IMember creator,
			IDiscussionTopic parent) {
		super(tool.getSpace(), true);
		this.tool = tool;
		// The creator also counts as the last modifier until the first change.
		this.creator = creator.getContact();
		this.lastModifier = this.creator;
		id = SecureUtils.createID();
		// Sets parentId from the parent too, so a reply is linked by id from the start.
		setDTParent(parent);
	}

	/**
	 * Topic rebuilt from another member's snapshot, keeping its id.
	 */
	public DiscussionTopic(DiscussionTool tool, DiscussionTopicInfo info,
			IContact creator) {
		super(tool.getSpace(), info);
		this.tool = tool;
		// A null creator leaves the value the superclass constructor set.
		if (creator != null) {
			this.creator = creator;
		}
		id = info.id;
		parentId = info.parentId;
		subject = info.subject;
		content = info.content;
		status = info.status;
		attachments.addAll(info.attachments);
	}

	public DiscussionTopic(DiscussionTool tool, NewResponseEvent event,
			IMember mem) {
		// The event is passed as a DiscussionTopicInfo, so NewResponseEvent must be one; the reply
		// keeps the sender's id and fields.
		this(tool, event, mem.getContact());
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares one entry per field, under the same names save writes and load reads.
		os.add(ID, (short) 4, null, 1, 50);
		os.add(PARENT_ID, (short) 4, null, 0, 50);
		os.add(SUBJECT, (short) 18, null, 0);
		os.add(CONTENT, (short) 18, null, 0);
		os.add(STATUS, (short) 10, null, 1);
		os.add(ATTACHMENTS, (short) 18, null, 0);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, id);
		obj.setString(PARENT_ID, parentId);
		obj.setString(SUBJECT, subject);
		obj.setString(CONTENT, content);
		obj.setInt(STATUS, status);
		// Ids are joined with a trailing comma, e.g. "a1,b2,"; String.split in load drops the
		// trailing empty part and gives "a1" and "b2".
		StringBuffer ids = new StringBuffer();
		for (IAttachment each : attachments) {
			ids.append(each.getID()).append(',');
		}
		obj.setString(ATTACHMENTS, ids.toString());
		// The record is committed only after every field has been set.
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		id = obj.getString(ID);
		parentId = obj.getString(PARENT_ID);
		subject = obj.getString(SUBJECT);
		content = obj.getString(CONTENT);
		status = (short) obj.getInt(STATUS);
		String ids = obj.getString(ATTACHMENTS);
		// A record without an attachments value leaves the list empty.
		if (ids != null) {
			IDocumentStore store = getSpace().getDocumentStore();
			for (String each : ids.split(",")) {
				IAttachment attachment = store.getAttachment(each);
				// An id the document store no longer knows is skipped, so a deleted document does
				// not break loading.
				if (attachment != null) {
					attachments.add(attachment);
				}
			}
		}
	}

	public String getID() {
		return id;
	}

	/**
	 * Read by DiscussionTopicInfo to copy the parent link into snapshots.
	 */
	public String getparentId() {
		return parentId;
	}

	public IDiscussionTopic getParentTopic() {
		return parent;
	}

	public void setDTParent(IDiscussionTopic parent) {
		this.parent = parent;
		// Keeps the object and the id in step; a null parent makes this a main topic.
		parentId = parent == null ? null : parent.getID();
	}

	public IDiscussionTool getTool() {
		return tool;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessageContent() {
		return content;
	}

	public short getStatus() {
		return status;
	}

	public synchronized void setSubject(String subject) {
		if (canChange()) {
			// The field changes before sendChange because save there writes the current fields
			// into the record.
			this.subject = subject;
			sendChange(SUBJECT_CHANGED, null, subject, PROPERTY_SUBJECT);
		}
	}

	public synchronized void setMessageContent(String content) {
		if (canChange()) {
			this.content = content;
			sendChange(CONTENT_CHANGED, null, content, PROPERTY_CONTENT);
		}
	}

	public synchronized void setStatus(short status) {
		if (canChange()) {
			this.status = status;
			// The status travels in arg1 as a decimal string, so a status of 2 is sent as "2" and
			// read back with Short.parseShort.
			sendChange(STATUS_CHANGED, String.valueOf(status), null,
					PROPERTY_STATUS);
		}
	}

	/**
	 * Same as the File overload, with the name taken as a path.
	 */
	public IAttachment attachFile(String fileName) {
		return attachFile(new File(fileName));
	}

	public synchronized IAttachment attachFile(File file) {
		// Without edit rights no document is created and the caller gets null.
		if (!canChange()) {
			return null;
		}
		IAttachment attachment = getSpace().getDocumentStore().createDocument(
				file);
		attachments.add(attachment);
		// A topic not stored yet just keeps the attachment in its list; save writes its id later.
		if (obj != null) {
			// sending the attachment counts one use down again
			attachment.incrementUseCount();
			sendChange(ATTACHMENT_ADDED, attachment.getID(), attachment,
					PROPERTY_CONTENT);
		}
		return attachment;
	}

	/**
	 * Adds an attachment to a topic that is not added to the tool yet (copies).
	 */
	public void addAttachment(IAttachment attachment) {
		attachments.add(attachment);
	}

	public synchronized void removeAttachment(IAttachment attachment) {
		// Nothing is deleted or sent unless the topic can change and actually held this
		// attachment.
		if (canChange() && attachments.remove(attachment)) {
			getSpace().getDocumentStore().deleteAttachment(attachment);
			sendChange(ATTACHMENT_REMOVED, attachment.getID(), null,
					PROPERTY_CONTENT);
		}
	}

	/**
	 * A new array each time, so changing it does not touch the topic's list.
	 */
	public IAttachment[] getAttachments() {
		return attachments.toArray(new IAttachment[attachments.size()]);
	}

	/**
	 * Linear search by id; returns null when no attachment has that id.
	 */
	private IAttachment getAttachment(String attachmentId) {
		for (IAttachment each : attachments) {
			if (each.getID().equals(attachmentId)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * Changes only the in-memory list; nothing is saved or sent.
	 */
	public void addResponse(IDiscussionTopic response) {
		responses.add(response);
	}

	public void removeResponse(IDiscussionTopic response) {
		responses.remove(response);
	}

	/**
	 * All replies, hidden ones included.
	 */
	public IDiscussionTopic[] getAllResponses() {
		return responses.toArray(new IDiscussionTopic[responses.size()]);
	}

	/**
	 * The replies this member sees.
	 */
	public IDiscussionTopic[] getResponses() {
		ArrayList<IDiscussionTopic> ret = new ArrayList<IDiscussionTopic>();
		for (IDiscussionTopic each : responses) {
			// Hidden replies are always left out; replies hidden from this member are left out
			// unless the tool shows hidden objects.
			if (!each.isHidden()
					&& (tool.getShowHiddenObjects() || !each.isHiddenFromMe())) {
				ret.add(each);
			}
		}
		return ret.toArray(new IDiscussionTopic[ret.size()]);
	}

	/**
	 * Counts visible replies only, so three replies with one hidden give 2.
	 */
	public int getResponsesCount() {
		return getResponses().length;
	}

	// A topic not stored yet (being composed) changes freely; a stored one needs edit rights.
	private boolean canChange() {
		return obj == null || checkModifyPermission(getIdentityMember());
	}

	private boolean checkModifyPermission(IMember mem) {
		// Either right to edit any topic, or ownership together with the right to edit one's own.
		return tool.getPermission(IDiscussionTool.PERMISSION_EDIT_ANY_TOPIC)
				.check(mem)
				|| (isOwner(mem) && tool.getPermission(
						IDiscussionTool.PERMISSION_EDIT_OWN_TOPIC).check(mem));
	}

	/**
	 * Saves a change of a stored topic, sends it to the other members and tells the listeners.
	 */
	private void sendChange(short code, String arg1, Serializable next,
			String property) {
		if (obj == null) {
			return;
		}
		IMember me = getIdentityMember();
		lastModifier = me.getContact();
		lastModifiedDate = new Date(System.currentTimeMillis());
		// The command, the forwarding and the rewritten record share one transaction; listeners
		// hear of the change only after it commits.
		obj.startTransaction();
		// next is filled after construction and carries the subject, content or attachment; status
		// and attachment ids go in arg1.
		Command cmd = new Command(me.getID(), code, arg1, null);
		cmd.next = next;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		save(obj, tool);
		obj.commitTransaction();
		notifyModification(property, me.getContact());
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The superclass gets first pick of every command; only ones it leaves pass on.
		if (super.processCommand(data, mem)) {
			return true;
		}
		// Codes outside this topic's range return false, marking them as not handled here.
		if (data.command < SUBJECT_CHANGED || data.command > ATTACHMENT_REMOVED) {
			return false;
		}
		// A sender without edit rights still has the command consumed, but nothing changes.
		if (!checkModifyPermission(mem)) {
			return true;
		}
		String property = PROPERTY_CONTENT;
		switch (data.command) {
		case SUBJECT_CHANGED:
			// A command without its value is consumed and ignored.
			if (data.next == null) {
				return true;
			}
			subject = (String) data.next;
			property = PROPERTY_SUBJECT;
			break;
		case CONTENT_CHANGED:
			if (data.next == null) {
				return true;
			}
			content = (String) data.next;
			break;
		case STATUS_CHANGED:
			// A non-numeric arg1 throws NumberFormatException out of this method.
			status = Short.parseShort(data.arg1);
			property = PROPERTY_STATUS;
			break;
		case ATTACHMENT_ADDED:
			if (data.next == null) {
				return true;
			}
			attachments.add((IAttachment) data.next);
			break;
		case ATTACHMENT_REMOVED:
			// An unknown attachment id is skipped, yet the topic is still marked modified below.
			IAttachment attachment = getAttachment(data.arg1);
			if (attachment != null) {
				attachments.remove(attachment);
				getSpace().getDocumentStore().deleteAttachment(attachment);
			}
			break;
		}
		// stores the change together with the modifier and date
		updateModified(mem, data.date);
		// Another member's change makes the topic unread for this member.
		setRead(false);
		notifyModification(property, mem.getContact());
		CollaberPlugin.getCollaber().getAlertManager().fire(
				ALERT_DISCUSSIONTOPICMODIFIED, 1, this, this);
		return true;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Status returns null because its value is in arg1; an added attachment is looked up by
		// the id in arg1; other codes give null.
		switch (cmd.command) {
		case SUBJECT_CHANGED:
			return subject;
		case CONTENT_CHANGED:
			return content;
		case ATTACHMENT_ADDED:
			return getAttachment(cmd.arg1);
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
	}

	@Override
	protected void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return false;
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	/**
	 * Edit rights checked by checkModifyPermission come from the tool's permissions.
	 */
	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	/**
	 * A topic always belongs to its tool's space.
	 */
	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	public String getAlertProviderId() {
		return null;
	}

	public String[] getSupportedAlerts() {
		return new String[] { ALERT_DISCUSSIONTOPICMODIFIED };
	}
}
