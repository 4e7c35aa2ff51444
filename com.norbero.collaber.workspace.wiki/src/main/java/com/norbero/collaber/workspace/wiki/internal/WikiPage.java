/*
 * Represents a wiki page whose body is stored as a document-store attachment, alongside a list of
 * attachments, a page version counter, the parent's path and up to ten earlier revisions. Local
 * edits (save(String), revertTo, setName, addAttachment, deleteAttachment) check permissions,
 * change fields, record a Command on the saved object inside a transaction, send it through the
 * tool, persist and then notify the tool. Commands from other members arrive in processCommand and
 * are replayed against the same state. Fields are persisted under the string keys declared in
 * create, written by save and read back by load; the attachment list is stored as one comma-joined
 * ID string.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.wiki.IPageRevision;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class WikiPage extends ExtendableSpaceObject implements IAlertProvider,
		IWikiPage {

	/**
	 * Owning tool, which supplies the space, document store and permissions and receives outgoing
	 * commands and modification notices.
	 */
	private WikiTool tool = null;

	private static final String REVISIONS = "revisions";

	private static final String PAGE_VERSION = "version";
	private static final String PAGE_CONTENT = "content";
	private static final String PAGE_NAME = "name";
	private static final String ATTACHMENTS_ID = "attachmentIDs";

	/**
	 * Command codes carried in Command.command and dispatched in processCommand, getCommand and
	 * getCommandData.
	 */
	private static final short PAGE_CHANGED = 201;
	private static final short ATTACHMENT_ADDED = 202;
	private static final short ATTACHMENT_DELETED = 203;
	private static final short NAME_CHANGED = 204;
	private Logger LOG = Logger.getLogger(WikiPage.class);

	private IDocumentStore store;

	private String name;
	private IAttachment content;

	/**
	 * Ordered oldest first and capped at ten entries by checkAndDeleteOldRevisions.
	 */
	private ArrayList<PageRevision> revisions = new ArrayList<PageRevision>();
	private ArrayList<IAttachment> attachments = new ArrayList<IAttachment>();

	/**
	 * Bumped on every local edit and every accepted PAGE_CHANGED; processPageChanged compares it
	 * with the incoming snapshot's version.
	 */
	private int version = 0;

	private IWikiPage parentPage;

	private final String SEPERATOR = "/";

	// Path of parent page
	private String path = null;

	/**
	 * Text staged by setContentData and read by save(String); it must be set first, or
	 * data.getBytes() throws a NullPointerException.
	 */
	private String data;

	private static final String PATH = "path";

	/**
	 * Note describing the current content; when content is replaced it moves onto the revision
	 * that archives that content.
	 */
	private String revisionName = "";

	public static String REVISION_NAME = "revisionName";

	/**
	 * Writes the initial text into a new document named after the page, encoded with the platform
	 * default charset.
	 */
	public WikiPage(WikiTool tool, IWikiPage parentPage, String name,
			String content) {
		super(tool.getSpace(), true);
		this.tool = tool;
		this.store = tool.getSpace().getDocumentStore();
		if (parentPage != null) {
			this.path = parentPage.getPath();
		}
		this.parentPage = parentPage;
		this.name = name;
		this.content = tool
				.getSpace()
				.getDocumentStore()
				.createDocument(new ByteArrayInputStream(content.getBytes()),
						name);
	}

	/**
	 * Leaves fields empty for load to fill from storage.
	 */
	public WikiPage(WikiTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
		this.store = tool.getSpace().getDocumentStore();
	}

	/**
	 * Rebuilds a page from a snapshot; the stored path is the parent's path, so
	 * tool.getWikiPage(path) resolves the parent page.
	 */
	public WikiPage(WikiTool tool, WikiPageInfo info) {
		super(tool.getSpace(), info);
		this.tool = tool;
		this.store = tool.getSpace().getDocumentStore();
		this.name = info.name;
		this.content = info.content;
		for (IAttachment each : info.attachments) {
			attachments.add(each);
		}
		this.creator = tool.getSpace().getIdentity().getContact(info.creatorID);
		this.lastModifier = tool.getSpace().getIdentity()
				.getContact(info.lastModifierID);
		this.createdDate = info.createdDate;
		this.lastModifiedDate = info.lastModifiedDate;
		this.path = info.path;
		this.parentPage = tool.getWikiPage(this.path);
	}

	/**
	 * Joins the parent path and the name, e.g. path "/Home" and name "Setup" give "/Home/Setup",
	 * while a null path and name "Home" give "/Home".
	 */
	@Override
	public String getPath() {
		if (path == null) {
			return new StringBuilder(SEPERATOR).append(name).toString();
		}
		return new StringBuilder(this.path).append(SEPERATOR).append(name)
				.toString();
	}

	public WikiPage createWikiPage(String name, String content) {
		return tool.createWikiPage(this, name, content);
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
	}

	/**
	 * PAGE_CHANGED carries a snapshot of the page's current state, ATTACHMENT_ADDED resolves arg1
	 * as an attachment ID, and other codes carry nothing.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case PAGE_CHANGED:
			return new WikiPageInfo(this);
		case ATTACHMENT_ADDED:
			return store.getAttachment(cmd.arg1);
		default:
			break;
		}
		return null;
	}

	/**
	 * Keys declared here must match those written in save and read in load.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(PAGE_CONTENT, (short) 4, null, 1, new int[] { 50 });
		os.add(PAGE_NAME, (short) 18, null, 1, new int[0]);
		os.add(ATTACHMENTS_ID, (short) 18, null, 0, new int[0]);
		os.add(PAGE_VERSION, (short) 10, null, 1, new int[0]);
		os.add(REVISIONS, (short) 20, PageRevision.class.getName(), 0,
				new int[0]);
		os.add(PATH, (short) 18, null, 0, new int[0]);
		os.add(REVISION_NAME, (short) 18, null, 0, new int[0]);
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		this.name = obj.getString(PAGE_NAME);
		String contentID = obj.getString(PAGE_CONTENT);
		this.content = store.getAttachment(contentID);
		this.path = obj.getString(PATH);
		// IDs that the store does not resolve are dropped instead of being kept as null entries.
		String[] ids = obj.getString(ATTACHMENTS_ID).split(",");
		attachments.clear();
		for (String each : ids) {
			IAttachment attachment = tool.getSpace().getDocumentStore()
					.getAttachment(each);
			if (attachment != null) {
				attachments.add(attachment);
			}
		}

		// Cleared first so that getList does not append to revisions left over from an earlier
		// load.
		revisions.clear();
		obj.getList(REVISIONS, revisions);
		this.version = obj.getInt(PAGE_VERSION);
		this.revisionName = obj.getString(REVISION_NAME);
		// Kept for later saves, commands and transactions.
		this.obj = obj;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		this.obj = obj;
		obj.setString(PAGE_NAME, name);
		obj.setString(PAGE_CONTENT, content.getID());
		obj.setString(PATH, path);
		// Joins IDs with commas and strips the trailing one, e.g. IDs a and b give "a,b", and no
		// attachments give "".
		StringBuffer buff = new StringBuffer("");
		for (IAttachment attachment : attachments) {
			buff.append(attachment.getID());
			buff.append(",");
		}
		String attach = buff.toString();
		if (attach.endsWith(",")) {
			attach = attach.substring(0, attach.length() - 1);
		}
		obj.setString(ATTACHMENTS_ID, attach);
		for (PageRevision revision : revisions) {
			obj.addToList(REVISIONS, revision);
		}
		obj.setInt(PAGE_VERSION, version);
		obj.setString(REVISION_NAME, revisionName);
		obj.commit();
	}

	/**
	 * Persists the new parent path immediately.
	 */
	public void setParentPath(String path) {
		this.path = path;
		save(obj, tool);
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		// Every incoming command is recorded before dispatch, including ones the permission checks
		// then reject.
		obj.saveCommand(data);
		switch (data.command) {
		case PAGE_CHANGED: {
			processPageChanged(data, member);
			break;
		}
		case ATTACHMENT_ADDED: {
			// The attachment object itself travels in next.
			IAttachment attachment = (IAttachment) data.next;
			if (attachment != null && checkModifyPermissions(member)) {
				LOG.info("Processing attachment added event");
				this.attachments.add(attachment);
				save(obj, tool);
				notifyModification("content", member.getContact());
			}
			break;
		}
		case ATTACHMENT_DELETED: {
			String attachmentID = data.arg1;
			IAttachment attachment = store.getAttachment(attachmentID);
			if (attachment != null && checkModifyPermissions(member)) {
				attachments.remove(attachment);
				store.deleteAttachment(attachment);
				notifyModification("content", member.getContact());
			}
			break;
		}

		default:
			break;
		}
		return false;
	}

	/**
	 * When the incoming snapshot is no newer than the local version, only the sender's content is
	 * archived as a revision with the sender's note, and local content stays; otherwise the
	 * current content is archived with its own note and replaced. Example: local 2, incoming 3
	 * means the page adopts the incoming content; local 3, incoming 3 means it keeps its own. In
	 * both cases version rises by one, the page is saved, the alert fires and the tool is
	 * notified.
	 */
	private void processPageChanged(Command data, IMember member) {
		if (data.next == null) {
			return;
		}
		if (!checkModifyPermissions(member)) {
			return;
		}
		WikiPageInfo info = (WikiPageInfo) data.next;
		if (info.version <= version) {
			PageRevision revision = new PageRevision(this, info.name,
					info.content, info.createdDate, member.getContact(),
					version);
			revision.setRevisionNote(data.arg1);
			getRevisionList().add(revision);
			obj.addToList("revisions", revision);
			checkAndDeleteOldRevisions();
		} else {
			PageRevision revision = new PageRevision(this, this.name,
					this.content, createdDate, lastModifier, version);
			revision.setRevisionNote(revisionName);
			getRevisionList().add(revision);
			obj.addToList("revisions", revision);

			checkAndDeleteOldRevisions();

			this.name = info.name;
			this.content = info.content;
			revisionName = data.arg1;
		}
		version++;
		save(obj, tool);

		CollaberPlugin
				.getCollaber()
				.getAlertManager()
				.fire("com.norbero.collaber.workSpace.wiki.page.eventModified",
						200, this, this);

		notifyModification("content", member.getContact());
	}

	@Override
	public Command getCommand(String memberID, long version) {
		// Re-attaches a payload built from the page's present state, not the state when the
		// command was recorded.
		Command cmd = obj.getCommand(memberID, version);
		if (cmd == null) {
			return null;
		}
		switch (cmd.command) {
		case PAGE_CHANGED:
			cmd.next = new WikiPageInfo(this);
			break;
		case ATTACHMENT_ADDED:
			cmd.next = store.getAttachment(cmd.arg1);
		default:
			break;
		}
		return cmd;
	}

	@Override
	public void sendCommand(Command cmd, ISpaceObject sender) {

	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	public ISavedObject getSavedObject() {
		return obj;
	}

	@Override
	public IMember getIdentityMember() {
		return tool.getIdentityMember();
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		// Schema version sits one above the base class's, paired with the Migrator returned by
		// getMigrator.
		return super.getVersion() + 1;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.workSpace.wiki.page.eventModified" };
	}

	/**
	 * Lets obj.getList in load build PageRevision children for the "revisions" list.
	 */
	@Override
	public IDataObject createChild(String name) {
		if (name.equals("revisions")) {
			return new PageRevision(this);
		}
		return super.createChild(name);
	}

	@Override
	public IWorkSpace getSpace() {
		return tool.getSpace();
	}

	public IAttachment[] getAttachments() {
		return attachments.toArray(new IAttachment[attachments.size()]);
	}

	/**
	 * Concatenates lines without separators, so "a\nb" reads back as "ab"; returns null if reading
	 * fails.
	 */
	public String getData() {

		BufferedReader reader = null;
		try {
			InputStream in = this.content.getStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String content = "";
			String line = "";
			while ((line = reader.readLine()) != null) {
				content = content + line;
			}
			return content;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	@Override
	public IPageRevision[] getRevisions() {
		if (revisions == null) {
			return new IPageRevision[0];
		}
		return revisions.toArray(new IPageRevision[revisions.size()]);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IWikiTool getTool() {
		return tool;
	}

	/**
	 * Archives the current content under its note, copies the chosen revision's content into a new
	 * document, takes that revision's name and labels the new version with revisionNote.
	 */
	@Override
	public void revertTo(IPageRevision rev, String revisionNote)
			throws InsufficientPermissionException {
		// do not throw error if user has insufficient permissions. simply do
		// nothing
		if (!checkModifyPermissions()) {
			return;
		}
		PageRevision revision = new PageRevision(this, name, content,
				lastModifiedDate, lastModifier, version);
		revision.setRevisionNote(revisionName);
		revisionName = revisionNote;
		revisions.add(revision);
		obj.addToList("revisions", revision);
		checkAndDeleteOldRevisions();
		content = store.createDocument(rev.getContent().getStream(),
				rev.getName());
		content.incrementUseCount();
		this.name = rev.getName();
		version++;
		// The transaction groups the command record with the save.
		obj.startTransaction();
		// arg1 carries the revision note, as the receivers read it.
		Command cmd = new Command(getIdentityMember().getID(), PAGE_CHANGED,
				revisionNote, null);
		WikiPageInfo info = new WikiPageInfo(this);
		cmd.next = info;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		this.save(obj, tool);
		obj.commitTransaction();
		notifyModification("content", getIdentityMember().getContact());
	}

	@Override
	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	/**
	 * Removes from the front, so with eleven entries only the oldest is dropped.
	 */
	private void checkAndDeleteOldRevisions() {
		while (revisions.size() > 10) {
			PageRevision rev = revisions.get(0);
			revisions.remove(rev);
			obj.removeFromList("revisions", rev);
		}
	}

	private boolean checkModifyPermissions() {
		return checkModifyPermissions(getIdentityMember());
	}

	/**
	 * Edit-any permission suffices; without it, the member's contact must be the creator (compared
	 * by reference) and must hold edit-own permission.
	 */
	private boolean checkModifyPermissions(IMember member) {
		if (!tool.getPermission("PERMISSION_EDIT_ANY_NOTE").check(member)) {
			if (this.creator != member.getContact()
					|| !tool.getPermission("PERMISSION_EDIT_OWN_NOTE")
							.check(member)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The new revision joins only the in-memory list here; it reaches storage through save(obj,
	 * tool) below, which writes every in-memory revision.
	 */
	public void save(String revisionNote) {
		IAttachment newContent = store.createDocument(new ByteArrayInputStream(
				data.getBytes()), name);

		PageRevision revision = new PageRevision(this, name, content,
				lastModifiedDate, lastModifier, version);
		revision.setRevisionNote(revisionName);
		this.revisionName = revisionNote;
		getRevisionList().add(revision);
		checkAndDeleteOldRevisions();
		this.content = newContent;
		version++;
		content.incrementUseCount();
		WikiPageInfo info = new WikiPageInfo(this);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), PAGE_CHANGED,
				revisionNote, null);
		cmd.next = info;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		this.save(obj, tool);
		obj.commitTransaction();
		notifyModification("content", getIdentityMember().getContact());
	}

	private ArrayList<PageRevision> getRevisionList() {
		if (revisions == null) {
			revisions = new ArrayList<PageRevision>();
		}
		return revisions;
	}

	/**
	 * Unlike revertTo, throws instead of returning quietly when permission is missing; the tool is
	 * given the old name to update its lookup.
	 */
	public void setName(String name) throws InsufficientPermissionException {
		if (!checkModifyPermissions()) {
			throw new InsufficientPermissionException();
		}
		String oldName = this.name;
		version++;
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), NAME_CHANGED,
				name, null);
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		this.name = name;
		tool.renamePage(this, oldName);
		save(obj, tool);
		obj.commitTransaction();
		notifyModification("info", getIdentityMember().getContact());
	}

	@Override
	public IWikiPage getParentPage() {
		return this.parentPage;
	}

	@Override
	public IAttachment getContent() {
		return content;
	}

	public int getPageVersion() {
		return version;
	}

	@Override
	public synchronized IAttachment addAttachment(String path) {
		File f = new File(path);
		if (f.exists()) {
			if (checkModifyPermissions()) {
				IAttachment attachment = tool.getSpace().getDocumentStore()
						.createDocument(f);
				attachments.add(attachment);
				attachment.incrementUseCount();
				obj.startTransaction();
				Command cmd = new Command(getIdentityMember().getID(),
						ATTACHMENT_ADDED, attachment.getID(), null);
				cmd.next = attachment;
				obj.saveCommand(cmd);
				tool.sendCommand(cmd, this);
				StringBuffer buff = new StringBuffer();
				for (IAttachment existing : attachments) {
					buff.append(existing.getID());
					buff.append(",");
				}
				String attach = buff.toString();
				if (attach.endsWith(",")) {
					attach = attach.substring(0, attach.length() - 1);
				}

				obj.setString(ATTACHMENTS_ID, attach);
				obj.commit();
				obj.commitTransaction();
				notifyModification("content", getIdentityMember().getContact());
				return attachment;
			}
		}
		return null;
	}

	/**
	 * The document is removed from the store before the delete command is sent.
	 */
	@Override
	public synchronized void deleteAttachment(IAttachment attachment) {
		if (!checkModifyPermissions()) {
			return;
		}
		tool.getSpace().getDocumentStore().deleteAttachment(attachment);
		attachments.remove(attachment);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				ATTACHMENT_DELETED, attachment.getID(), null);
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		this.save(obj, this);
		obj.commitTransaction();
		notifyModification("content", getIdentityMember().getContact());
	}

	public String getParentPath() {
		return path;
	}

	/**
	 * Changes only the reference; the stored parent path is left as it was.
	 */
	public void setParent(WikiPage parent) {
		this.parentPage = parent;
	}

	@Override
	public WikiPage[] getChildren() {
		return tool.getPages(this);
	}

	public void setContentData(String content) {
		this.data = content;
	}
}
