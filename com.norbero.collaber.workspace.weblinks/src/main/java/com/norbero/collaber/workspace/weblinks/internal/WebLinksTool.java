/*
 * Keeps a workspace tool's list of web links, read lazily from its saved object, and keeps members
 * in step through storage commands and quick messages. Local changes in addLink and deleteLink
 * check a permission, change the list, save and send a Command, then call listeners. Remote
 * Commands arrive in processCommand and pass the same permission checks before the list changes. A
 * shared navigate location is sent to every member by quick message when browse-together is on,
 * and processQuick applies it on receipt. Hidden links are tallied in two counters and left out of
 * getLinks unless hidden objects are shown.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IQuickManager;
import com.norbero.collaber.core.IQuickProcessor;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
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
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;
import com.norbero.collaber.workspace.weblinks.IWebLinksToolListener;
import com.norbero.collaber.workspace.weblinks.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

@SuppressWarnings("deprecation")
public class WebLinksTool extends AbstractTool implements IWebLinksTool,
		IQuickProcessor, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(WebLinksTool.class);

	/**
	 * Key of the links list in the saved object and data structure, and the property name given to
	 * toolModified.
	 */
	private static final String WEBLINKS = "links";

	private ArrayList<WebLink> links = new ArrayList<WebLink>();
	private ListenerList listeners = new ListenerList();
	private String navigateLocation = "about:blank";
	private boolean hideFavorite = false;
	private boolean browseTogether;
	/**
	 * Once true, loadItems no longer reads the saved object. The metadata constructor sets it only
	 * when it copies in at least one link, so empty metadata still lets a later loadItems read
	 * from storage.
	 */
	private boolean isLinkItemsLoaded = false;
	/**
	 * Links hidden for everyone: raised in loadItems and objectHidden, lowered on delete and in
	 * objectVisible.
	 */
	private int hiddenCount;
	/**
	 * Same tally as hiddenCount, but for links hidden only from this identity.
	 */
	private int hiddenCountLocal;
	/**
	 * When true, getLinks also returns links hidden from this identity; links hidden for everyone
	 * stay out either way.
	 */
	private boolean showHiddenObjects;

	/**
	 * Command codes shared by outgoing Commands, processCommand and fireLinkNotification;
	 * WEBLINK_DATA marks a command aimed at one link, whose nested Command is handed to that link.
	 */
	private static final short LINK_ADDED = 201;
	private static final short LINK_DELETED = 202;
	private static final short LINK_MODIFIED = 203;
	private static final int WEBLINK_DATA = 204;
	/**
	 * Quick key used to notify the members
	 */
	private static final String NAVIGATE_LINK = "com.norbero.collaber.workspace.weblinks.NAVIGATE_LINK";

	/**
	 * Sets up the add and delete permissions, then subscribes to navigate quick messages so
	 * processQuick receives them.
	 */
	public WebLinksTool(String name, String desc, ICollaberWorkSpace space,
			WebLinksToolManager manager) {
		super(space, manager, name, desc);
		initPermissions();
		this.space.getIdentity().getQuickManager()
				.subscribe(NAVIGATE_LINK, this);

	}

	/**
	 * The cast fails with ClassCastException unless the metadata came from WebLinksToolMetaData;
	 * each LinkInfo becomes a WebLink owned by this tool.
	 */
	public WebLinksTool(IToolMetaData irmd, ICollaberWorkSpace space,
			WebLinksToolManager manager) {
		super(space, manager, irmd);

		WebLinksToolMetaData wltmd = (WebLinksToolMetaData) irmd;
		for (LinkInfo fid : wltmd.infoData) {
			WebLink inf = new WebLink(this, fid);
			links.add(inf);
			isLinkItemsLoaded = true;
		}
		this.space.getIdentity().getQuickManager()
				.subscribe(NAVIGATE_LINK, this);
	}

	/**
	 * Used by the manager's loadTool; the quick subscription happens later, in load.
	 */
	public WebLinksTool(ICollaberWorkSpace space, WebLinksToolManager manager) {
		super(space, manager);
	}

	/**
	 * Manager and Participant roles may add links; only Manager may delete them.
	 */
	private void initPermissions() {

		// add Link
		createPermission("PERMISSION_ADD_LINK",
				Messages.getString("WebLinksTool.AddLinkDescription"),
				Messages.getString("WebLinksTool.AddLinkDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });

		// delete Link
		createPermission("PERMISSION_DELETE_LINK",
				Messages.getString("WebLinksTool.EditLinkDescription"),
				Messages.getString("WebLinksTool.EditLinkDisplayName"),
				new String[] { "ISpace.Manager" });
	}

	@Override
	public void deleteToolData() {

	}

	/**
	 * Recomputes the read state of the tool and notifies the space of the
	 * modification
	 */
	public void notifyModification(String property, IContact contact) {
		// The tool counts as read only if every link is read; with three links and one unread,
		// isRead ends false. With no links, isRead keeps its previous value.
		if (links.size() > 0) {
			isRead = true;
			for (IWebLink each : links) {
				isRead &= each.isRead();
			}
		}
		space.toolModified(property, this, contact);
	}

	/**
	 * Notify the listeners with the modified Object
	 * 
	 * @param obj
	 *            modified IWebLink
	 * @param contact
	 */
	public void toolObjectModified(IWebLink obj, IContact contact) {
		loadItems();
		for (Object each : listeners.getListeners()) {
			((IWebLinksToolListener) each).linkChanged(obj, contact);
		}
		notifyModification(WEBLINKS, contact);
	}

	/**
	 * Each listener gets the callback that matches the type; an unknown type reaches no listener,
	 * but the space is still told. Unlike notifyModification, this does not recompute the read
	 * state.
	 */
	protected void fireLinkNotification(IContact contact, IWebLink link, int type) {

		for (Object each : listeners.getListeners()) {

			switch (type) {
			case LINK_ADDED:
				((IWebLinksToolListener) each).linkAdded(link, contact);
				break;
			case LINK_DELETED:
				((IWebLinksToolListener) each).linkDeleted(link, contact);
				break;
			case LINK_MODIFIED:
				((IWebLinksToolListener) each).linkChanged(link, contact);
				break;
			default:
				break;
			}
		}
		space.toolModified(WEBLINKS, this, contact);
	}

	/**
	 * Notify the Listeners with the new NAVIGATE URL
	 * 
	 * @param mem
	 *            Member who received modification
	 * @param url
	 */
	private void fireNavigateURL(IMember mem, String url) {
		for (Object each : listeners.getListeners()) {
			((IWebLinksToolListener) each).naviateLocationChanges(url,
					mem.getContact());
		}
		space.toolModified(WEBLINKS, this, mem.getContact());
	}

	/**
	 * Linear search by ID, loading the list first if needed; returns null when no link matches.
	 */
	public WebLink getLinkByID(String id) {
		if (!isLinkItemsLoaded) {
			loadItems();
		}
		for (WebLink wl : links) {
			if (wl.id.equals(id)) {
				return wl;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive URL match; callers use it to refuse a second link with the same URL.
	 */
	private WebLink getLink(String url) {
		if (!isLinkItemsLoaded) {
			loadItems();
		}
		for (WebLink wl : links) {
			if (wl.url.equals(url)) {
				return wl;
			}
		}
		return null;
	}

	private void processLinkDeleted(Command data, IMember mem) {
		// A sender without delete permission is ignored without any log entry.
		if (!getPermission("PERMISSION_DELETE_LINK").check(mem)) {
			return;
		}
		WebLink link = getLinkByID(data.arg1);
		if (link != null) {
			LOG.info("Web link removed from " + name + " by " + mem);
			links.remove(link);
			// Keeps both hidden counters in step with the link that left the list.
			if (link.isHidden()) {
				hiddenCount--;
			}
			if (link.isHiddenFromMe()) {
				hiddenCountLocal--;
			}
			// Drops the link from the stored list, then save writes the remaining links and
			// commits.
			obj.removeFromList(WEBLINKS, link);
			save(obj, space);
			fireLinkNotification(mem.getContact(), link, LINK_DELETED);
			notifyModification(WEBLINKS, mem.getContact());
		} else {
			LOG.info("required link not found while processin link deleted command");
		}
	}

	private void processLinkAdded(Command data, IMember mem) {
		// A command without a payload is dropped before the permission check.
		if (data.next == null) {
			LOG.info("Weblinks data is null while processing new link added command");
			return;
		}
		if (!getPermission("PERMISSION_ADD_LINK").check(mem)) {
			return;
		}
		LOG.info("Web link added to " + name + " by " + mem);
		WebLinkData linkData = (WebLinkData) data.next;
		// A link whose URL is already present is skipped, so a repeated add command creates no
		// duplicate.
		if (getLink(linkData.url) == null) {
			WebLink link = new WebLink(this, linkData);
			links.add(link);
			save(obj, space);
			fireLinkNotification(mem.getContact(), link, LINK_ADDED);
			notifyModification(WEBLINKS, mem.getContact());
		}
	}

	@Override
	public IToolMetaData getMetaData() {
		// Loads first so the snapshot holds every link, hidden ones included.
		loadItems();
		WebLinksToolMetaData metaData = new WebLinksToolMetaData(this);
		for (WebLink link : links) {
			metaData.addLink(link);
		}
		return metaData;
	}

	@Override
	public void create(IDataStructure ds) {
		super.create(ds);
		// Declares the links list in the storage structure as holding WebLink objects, so children
		// can be stored under WEBLINKS.
		ds.add(WEBLINKS, (short) 20, WebLink.class.getName(),
				0, new int[] {});
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		// Links are read before subscribing, so a navigate quick that arrives next finds the list
		// in place.
		loadItems();
		space.getIdentity().getQuickManager()
				.subscribe(NAVIGATE_LINK, this);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// Writes every in-memory link, hidden ones included, before committing.
		for (Object childObject : links) {
			obj.addToList(WEBLINKS, childObject);
		}
		obj.commit();
	}

	public List<? extends AbstractSpaceObject> loadItems() {
		// Runs at most once per tool and does nothing while there is no saved object; the counters
		// are raised for each hidden link read.
		if (!isLinkItemsLoaded && obj != null) {
			links.clear();
			obj.getList(WEBLINKS, links);
			isLinkItemsLoaded = true;
			for (IWebLink link : links) {
				if (link.isHidden()) {
					hiddenCount++;
				}
				if (link.isHiddenFromMe()) {
					hiddenCountLocal++;
				}
			}
		}
		return links;
	}

	@Override
	public IDataObject createChild(String type) {
		if (type.equals(WEBLINKS)) {
			// Storage asks for a child by list key; WEBLINKS yields an empty WebLink bound to this
			// tool for it to fill.
			return new WebLink(this);
		}
		return super.createChild(type);
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the parent's migrator, so its steps are part of this tool's migration.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	/**
	 * Mark all the children as read
	 */
	public synchronized void markChildrenRead() {
		// Touches only links already in memory; it neither loads the list nor notifies anyone.
		for (IWebLink link : links) {
			((WebLink) link).setRead(true);
		}
	}

	// Abstract Method Implementation end

	/**
	 * Adding WebLinksToolListener
	 * 
	 * @param lis
	 */
	public void addWebLinksListener(IWebLinksToolListener lis) {
		listeners.add(lis);
	}

	// Custom Method Implementation start

	/**
	 * Returns Links as array
	 */
	public WebLink[] getLinks() {
		// Example: A is visible, B is hidden for everyone and C is hidden from me; this returns
		// [A], or [A, C] when hidden objects are shown.
		loadItems();
		List<WebLink> ret = new ArrayList<WebLink>();
		for (WebLink link : links) {
			if (link.isHidden()) {
				continue;
			}
			if (!showHiddenObjects && link.isHiddenFromMe()) {
				continue;
			}
			ret.add(link);
		}
		return ret.toArray(new WebLink[ret.size()]);
	}

	public int getLinksCount() {
		// Counts every link, hidden ones included, without loading the list first.
		return links.size();
	}

	public String getNavigateLocation() {
		if (navigateLocation == null) {
			return "about:blank";
		}
		return navigateLocation;
	}

	public void removeWebLinksListener(IWebLinksToolListener lis) {
		listeners.remove(lis);
	}

	public void setNavigateLocation(String url) {
		// Compares ignoring case, so a URL that differs only in case changes nothing and notifies
		// no one; a null URL throws here.
		if (!url.equalsIgnoreCase(navigateLocation)) {
			navigateLocation = url;
			if (this.isBrowseTogether()) {
				notifyMembers();
			}
		}
	}

	private void notifyMembers() {
		IQuickManager manager = space.getIdentity().getQuickManager();
		// Sends to every member of the space; each receiver applies it only if browse-together is
		// on there too.
		for (IMember mem : space.getMembers()) {
			manager.sendQuick(mem.getContact(), NAVIGATE_LINK, navigateLocation);
		}
	}

	@Override
	public boolean sendExtentionData(IExtentionData ned, short contract,
			Date lifetime) {
		// If tool does not understand extention data it will return true
		return true;
	}

	/**
	 * Order: permission and duplicate checks, in-memory add, then inside a transaction the Command
	 * is saved and sent, and the list is stored and committed; listeners hear of it last.
	 */
	public synchronized void addLink(IWebLink link) {
		loadItems();
		if (!getPermission("PERMISSION_ADD_LINK")
				.check(this.getIdentityMember())) {
			return;
		}
		if (getLink(link.getUrl()) != null) {
			return;
		}
		links.add((WebLink) link);
		// A snapshot of the link travels as the command payload, so receivers can build the link
		// in processLinkAdded.
		WebLinkData info = new WebLinkData((WebLink) link);

		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), LINK_ADDED,
				link.getId(), null);
		cmd.next = info;
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);

		obj.addToList(WEBLINKS, link);
		obj.commit();
		obj.commitTransaction();
		fireLinkNotification(getIdentityMember().getContact(), link, LINK_ADDED);
	}

	/**
	 * Does not load the list or check that the link is present; the Command carries only the ID,
	 * which receivers look up.
	 */
	public synchronized void deleteLink(IWebLink link) {
		if (!getPermission("PERMISSION_DELETE_LINK")
				.check(getIdentityMember())) {
			return;
		}
		links.remove(link);
		if (link.isHidden()) {
			hiddenCount--;
		}
		if (link.isHiddenFromMe()) {
			hiddenCountLocal--;
		}
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), LINK_DELETED,
				link.getId(), null);
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		obj.removeFromList(WEBLINKS, link);
		obj.commit();
		obj.commitTransaction();
		fireLinkNotification(getIdentityMember().getContact(), link,
				LINK_DELETED);
	}

	/**
	 * Adds hideFavorite property for the tool
	 */
	public void sethideFavorite(boolean b) {
		hideFavorite = b;
	}

	/**
	 * To check the hideFavorite property status
	 * 
	 * @return boolean
	 */
	public boolean isHideFavorite() {
		return hideFavorite;
	}

	public void setBrowseTogether(boolean selection) {
		this.browseTogether = selection;
	}

	public boolean isBrowseTogether() {
		return browseTogether;
	}

	@Override
	public ISpaceObject getParent() {
		return this.space;
	}

	// Custom Method Implementation end

	/**
	 * Process WebLinksTool commands
	 * 
	 * @return true or false based on command process status
	 */

	@Override
	public synchronized boolean processCommand(Command data, IMember mem) {

		// The base class handles shared commands first; only those it rejects reach the link
		// codes.
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		switch (data.command) {
		case LINK_ADDED:
			processLinkAdded(data, mem);
			break;
		case LINK_DELETED:
			processLinkDeleted(data, mem);
			break;
		// An unknown ID or a missing nested Command drops the message, yet it still counts as
		// processed.
		case WEBLINK_DATA: {
			WebLink link = getLinkByID(data.arg1);
			if (link != null && data.next != null) {
				link.processCommand((Command) data.next, mem);
			}
			break;
		}
		default:
			// Only unknown codes return false.
			return false;
		}
		return true;
	}

	// / IQuickProcessor methods

	/**
	 * To trigger incoming commands of IQuicks
	 */

	@Override
	public void processQuick(String cmd, IContact sender, Serializable data) {

		// Quicks from non-members, or received while browse-together is off, are ignored; the
		// payload must be a String.
		IMember mem = this.space.getMember(sender.getID());
		if (this.isBrowseTogether() && mem != null) {
			navigateLocation = (String) data;
			fireNavigateURL(mem, navigateLocation);
		}
	}

	// / IQuickProcessor methods end

	/**
	 * Create an IWebLink
	 * 
	 * @param description
	 * @param url
	 * @return IWebLink
	 */
	public synchronized IWebLink createWeblink(String description, String url) {
		// addLink can refuse the link for missing permission or a duplicate URL, and the returned
		// link is then not in the list.
		WebLink link = new WebLink(this, description, url);
		addLink(link);
		return link;
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		// Copying a tool into itself is skipped.
		if (tool == this) {
			return;
		}
		IWebLinksTool weblinksTool = (IWebLinksTool) tool;
		if (!getPermission("PERMISSION_ADD_LINK").check(
				getIdentityMember())) {
			return;
		}
		// Copies only what the source's getLinks returns, each one as a new link with the same
		// title and URL.
		for (IWebLink link : weblinksTool.getLinks()) {
			this.copyWeblink(link);
		}

	}

	/**
	 * Returns null only when permission is missing; a duplicate URL still returns a new link that
	 * addLink left out of the list.
	 */
	public synchronized IWebLink copyWeblink(IWebLink fileFile) {
		if (getPermission("PERMISSION_ADD_LINK").check(
				getIdentityMember())) {
			WebLink newFile = new WebLink(this, fileFile.getTitle(),
					fileFile.getUrl());
			this.addLink(newFile);
			return newFile;
		}
		return null;
	}

	public void firePropertyListeners(String propertyChanged,
			IContact initiatedBy) {
		notifyModification(propertyChanged, initiatedBy);
	}

	public void firePropertyListeners(String propertyChanged) {
		// Reports the change as made by this identity's own contact.
		firePropertyListeners(propertyChanged, getIdentityMember().getContact());
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Rebuilds a stored command's payload: a fresh WebLinkData for an add, or the link's own
		// command for that member and version; anything else, or an unknown ID, gives null.
		loadItems();

		switch (cmd.command) {
		case LINK_ADDED: {
			IWebLink link = getLinkByID(cmd.arg1);
			if (link != null) {
				return new WebLinkData((WebLink) link);
			}
			break;
		}
		case WEBLINK_DATA: {
			WebLink link = getLinkByID(cmd.arg1);
			if (link != null) {
				return link.getCommand(cmd.memberID, cmd.version);
			}
			break;
		}
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject object) {
		// Commands raised by a link are tagged per-link with its ID, so processCommand can route
		// them back to it.
		if (object instanceof IWebLink) {
			command.command = WEBLINK_DATA;
			command.arg1 = ((IWebLink) object).getId();
		}
	}

	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void objectHidden(IHideableObject object, boolean forMe) {
		// To listeners, hiding looks like deletion and showing again looks like addition.
		if (forMe) {
			hiddenCountLocal++;
		} else {
			hiddenCount++;
		}
		fireLinkNotification(getIdentityMember().getContact(),
				(IWebLink) object, LINK_DELETED);
	}

	@Override
	public void objectVisible(IHideableObject object, boolean forMe) {
		if (forMe) {
			hiddenCountLocal--;
		} else {
			hiddenCount--;
		}
		fireLinkNotification(getIdentityMember().getContact(),
				(IWebLink) object, LINK_ADDED);
	}

	public void setShowHiddenObjects(boolean val) {
		// No change means no notifications.
		if (showHiddenObjects == val) {
			return;
		}
		this.showHiddenObjects = val;
		if (showHiddenObjects) {
			// Only links hidden from this identity appear or vanish; the loop variable shadows the
			// obj field.
			for (IWebLink obj : links) {
				if (obj.isHiddenFromMe()) {
					fireLinkNotification(getIdentityMember().getContact(),
							obj, LINK_ADDED);
				}
			}
		} else {
			for (IWebLink obj : links) {
				if (obj.isHiddenFromMe()) {
					fireLinkNotification(getIdentityMember().getContact(),
							obj, LINK_DELETED);
				}
			}
		}
	}

}
