/*
 * Keeps a space's wiki pages in memory and in the tool's saved object, and sends page creation and
 * deletion through the space as commands. Pages are held three ways: allPages for every page,
 * mainPages for pages without a resolved parent, and map keyed by full path, so every add, delete
 * and rename must keep all three in step. Pages come from tool metadata, from a saved object, or
 * lazily through loadItems, and each route sets wikiItemsLoaded so the saved list is read once.
 * Local changes build a Command, save and send it, then commit; processCommand applies the same
 * command codes when they arrive, checking permissions first.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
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
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.wiki.IPageRevision;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;
import com.norbero.collaber.workspace.wiki.IWikiToolListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

public class WikiTool extends AbstractTool implements IAlertProvider,
		IWikiTool {

	/**
	 * Only removeTool notifies these; page events go to the separate listeners list.
	 */
	private ListenerList toolRemoveListeners = new ListenerList();
	private static final String SEPARATOR = "/";
	/**
	 * Key of the saved list holding the pages; createChild uses it to build empty WikiPage
	 * children while the list is read.
	 */
	private final String WIKIPAGES = "wikipage";
	private ArrayList<WikiPage> allPages = new ArrayList<WikiPage>();
	private ArrayList<WikiPage> mainPages = new ArrayList<WikiPage>();

	// For persistent
	// /////////////////////////////////////////////////
	private static final String HOME_PAGE_PATH = "homePageID";

	/**
	 * processCommand and getCommandData dispatch on these codes; WIKIPAGE_DATA is set by
	 * fillCommandData for commands raised by a page.
	 */
	private static final int COMMAND_ADD_WIKIPAGE = 201;
	private static final int COMMAND_DELETE_WIKIPAGE = 202;
	private static final int WIKIPAGE_DATA = 203;
	private ListenerList listeners = new ListenerList();
	/**
	 * Keyed by the full page path, so a rename must re-key the page and all its descendants (see
	 * renamePage).
	 */
	private HashMap<String, WikiPage> map = new HashMap<String, WikiPage>();
	/**
	 * Guards loadItems; constructors that fill the lists themselves set it so the saved list is
	 * not read a second time.
	 */
	private boolean wikiItemsLoaded = false;
	private WikiPage homePage = null;

	/**
	 * Leaves wikiItemsLoaded false, so the first loadItems call reads the pages from obj once obj
	 * exists.
	 */
	public WikiTool(ICollaberWorkSpace space, WikiToolManager manager) {
		super(space, manager);
		this.space = space;
		registerAlerts();
	}

	/**
	 * This constructor is invoked by host application to load wiki tool from
	 * the archived data.
	 * @param irmd
	 * @param space
	 * @param manager
	 */
	public WikiTool(IToolMetaData irmd, ICollaberWorkSpace space,
			WikiToolManager manager) {
		super(space, manager, irmd);
		WikiToolMetaData tmd = (WikiToolMetaData) irmd;
		this.space = space;

		for (WikiPageInfo info : tmd.wikipageList) {
			WikiPage page = new WikiPage(this, info);
			allPages.add(page);
		}
		// Parents are looked up while map is still being filled, so a parent is found only if it
		// comes earlier in wikipageList.
		for (WikiPage page : allPages) {
			map.put(page.getPath(), page);
			String parentPath = page.getParentPath();
			// Here both null and empty parent paths mark a top-level page.
			if (parentPath != null && !parentPath.equals("")) {
				page.setParent(map.get(page.getParentPath()));
			} else {
				mainPages.add(page);
			}
		}

		String homePageURL = tmd.homePagePath;
		// An absent or unknown path leaves homePage null.
		if (homePageURL != null) {
			homePage = getWikiPage(homePageURL);
		}

		registerAlerts();
		wikiItemsLoaded = true;
	}

	/**
	 * This constructor is invoked by host application to create a new wiki tool
	 * for a space
	 * @param name
	 * @param desc
	 * @param space
	 * @param manager
	 */
	public WikiTool(String name, String desc, ICollaberWorkSpace space,
			WikiToolManager manager) {
		super(space, manager, name, desc);
		this.space = space;
		registerAlerts();
		// A new tool starts with one top-level home page with empty content; its null parent puts
		// it in mainPages.
		this.homePage = new WikiPage(this, null,
				Messages.getString("WikiTool.homepage"), "");// NON-NLS-1
		allPages.add(homePage);
		mainPages.add(homePage);
		map.put(homePage.getPath(), homePage);
		// Permissions are created only for a new tool; when loading, createChild builds Permission
		// objects for the "permissions" list.
		initPermissions();
		wikiItemsLoaded = true;
	}

	/**
	 * The permission names here are the ones getPermission looks up in processCommand,
	 * processNewWikiPage and copyObjectsFrom, so changing a name breaks those checks.
	 */
	private void initPermissions() {
		// Add New Note
		createPermission(
				"PERMISSION_ADD_NEWNOTE",
				Messages.getString("WikiTool.AddWikiPage"),// NON-NLS-1
				Messages.getString("WikiTool.AddWikiPage"),// NON-NLS-1
				new String[] { "ISpace.Manager", "ISpace.Participant" }// NON-NLS-1// NON-NLS-1
				);
		// Delete Others Note
		createPermission(
				"PERMISSION_DELETE_OTHERS_NOTE",
				Messages.getString("WikiTool.DeleteAnyPageDescription"),// NON-NLS-1
				Messages.getString("WikiTool.DeleteAnyPageDisplayName"),// NON-NLS-1
				new String[] { "ISpace.Manager" });// NON-NLS-1
		// Delete Own Note
		createPermission(
				"PERMISSION_DELETE_OWN_NOTE",
				Messages.getString("WikiTool.DeleteOwnPageDescription"),// NON-NLS-1
				Messages.getString("WikiTool.DeleteOwnPageDisplayName"),// NON-NLS-1
				new String[] { "ISpace.Manager", "ISpace.Participant" });// NON-NLS-1
		// Edit Any Wiki Page
		createPermission(
				"PERMISSION_EDIT_ANY_NOTE",
				Messages.getString("WikiTool.EditAnyWikiPageDescription"),// NON-NLS-1
				Messages.getString("WikiTool.EditAnyWikiPageDisplayName"),// NON-NLS-1
				new String[] { "ISpace.Manager", "ISpace.Participant" });// NON-NLS-1
		// Edit Own Wiki Page
		createPermission(
				"PERMISSION_EDIT_OWN_NOTE",
				Messages.getString("WikiTool.EditOwnWikiPageDescription"),// NON-NLS-1
				Messages.getString("WikiTool.EditOwnWikiPageDisplayName"),// NON-NLS-1
				new String[] { "ISpace.Manager", "ISpace.Participant" });// NON-NLS-1

	}

	/**
	 * Roles are added to the permission before addPermission registers it; roles must not be null
	 * or the loop throws.
	 */
	public void createPermission(String permissionName, String description,
			String displayName, String[] roles) {
		Permission permission = new Permission(this, permissionName,
				description, displayName, space);
		for (String role : roles) {
			permission.addRoleInternal(role);
		}
		addPermission(permission);
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * This Method provides all WikiPages present in the current Wiki Tool.
	 * 
	 */
	@Override
	public IWikiPage[] getAllWikiPages() {
		// loadItems first so a tool built without pages still returns the stored ones; the result
		// is a new array, not the live list.
		loadItems();
		return allPages.toArray(new IWikiPage[allPages.size()]);
	}

	/**
	 * This method Provides Parent WikiPages.
	 */
	@Override
	public IWikiPage[] getMainPages() {
		loadItems();
		return mainPages.toArray(new IWikiPage[mainPages.size()]);
	}

	/**
	 * This Method deletes the wikipage from the wiki tool.
	 */
	@Override
	public synchronized void deleteWikiPages(IWikiPage page) {
		// A null page is ignored.
		if (page != null) {
			allPages.remove(page);
			// Only pages with no parent object are kept in mainPages.
			if (page.getParentPage() == null) {
				mainPages.remove(page);
			}
			map.remove(page.getPath());
			// The transaction spans the saved command and the list removal so both commit
			// together; the command carries only the path.
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COMMAND_DELETE_WIKIPAGE, page.getPath(), null);
			obj.saveCommand(cmd);
			this.space.sendCommand(cmd, this);
			obj.removeFromList(WIKIPAGES, page);
			obj.commit();
			this.obj.commitTransaction();
			// Listeners hear of the removal after the transaction has committed.
			fireWikiPageEvent((WikiPage) page, PAGE_REMOVED, null,
					getIdentityMember().getContact());
			notifyModification("notes", getIdentityMember().getContact()); // NON-NLS-1
		}
	}

	public WikiPage getWikiPage(String path) {
		loadItems();
		// Exact path match; null when no page has that path.
		return map.get(path);
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares the saved layout: the page list and a string slot for the home page path, with
		// storage parameters as given.
		os.add(WIKIPAGES, (short) 20, null, 0, new int[0]);
		os.add(HOME_PAGE_PATH, (short) 4, null, 0, new int[] { 50 });
	}

	@SuppressWarnings("unchecked")
	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		// Fills allPages from the saved children, which storage builds through createChild.
		obj.getList(WIKIPAGES, allPages);
		for (WikiPage page : allPages) {
			map.put(page.getPath(), page);
		}
		// Runs after map is complete, so list order doesn't matter; a page whose parent path isn't
		// in map becomes a main page.
		for (WikiPage page : allPages) {
			if (page.getParentPath() == null
					|| map.get(page.getParentPath()) == null) {
				mainPages.add(page);
			} else {
				page.setParent(map.get(page.getParentPath()));
			}
		}

		String homePagePath = obj.getString(HOME_PAGE_PATH);
		if (homePagePath != null) {
			homePage = map.get(homePagePath);
		}
		wikiItemsLoaded = true;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// Every page is written to the saved list on each save, followed by one commit.
		for (int i = 0; i < allPages.size(); i++) {
			obj.addToList(WIKIPAGES, allPages.get(i));
		}
		if (homePage != null) {
			obj.setString(HOME_PAGE_PATH, homePage.getPath());
		}
		obj.commit();
	}

	/**
	 * Returns true only when the super class handled the command; wiki commands still return false
	 * after being applied.
	 */
	@Override
	public boolean processCommand(Command data, IMember member) {
		// Tool-level commands (rename, permissions, labels, hide) are handled by the super class.
		if (super.processCommand(data, member)) {
			return true;
		}
		loadItems();
		// Each wiki command is saved before dispatch, including ones later refused by the
		// permission checks.
		obj.saveCommand(data);
		switch (data.command) {
		case COMMAND_ADD_WIKIPAGE:
			processNewWikiPage(data, member);
			break;
		case COMMAND_DELETE_WIKIPAGE:
			String path = data.arg1;
			WikiPage page = getWikiPage(path);
			// Deleting needs delete-others, or being the creator plus delete-own. Example: a
			// participant deleting another member's page fails both, since delete-others is
			// granted only to managers by default, so nothing changes.
			if (page != null && (getPermission("PERMISSION_DELETE_OTHERS_NOTE").check(member)
					|| (member.getContact().equals(page.getCreator())
							&& getPermission("PERMISSION_DELETE_OWN_NOTE").check(member)))) {
				allPages.remove(page);
				if (page.getParentPage() == null) {
					mainPages.remove(page);
				}
				map.remove(page.getPath());
				obj.removeFromList("wikipage", page);
				obj.commit();
			}
			break;
		case WIKIPAGE_DATA:
			WikiPage item = getWikiPage(data.arg1);
			if (item != null) {
				// The page's own command travels in next; the page applies it itself.
				item.processCommand((Command) data.next, member);
			}
			break;
		}
		return false;
	}

	private void processNewWikiPage(Command data, IMember member) {
		// next carries the WikiPageInfo built in createWikiPage; without it the command is
		// ignored.
		if (data.next == null) {
			return;
		}
		if (getPermission("PERMISSION_ADD_NEWNOTE").check(member)) {
			WikiPageInfo info = (WikiPageInfo) data.next;
			WikiPage page = new WikiPage(this, info);
			// Only a null parent path makes a main page; the parent object is not linked here.
			if (page.getParentPath() == null) {
				mainPages.add(page);
			}
			allPages.add(page);
			map.put(page.getPath(), page);
			// Rewrites the whole page list to the saved object.
			save(obj, this.space);
			fireWikiPageEvent(page, PAGE_ADDED, null, getIdentityMember()
					.getContact());
			notifyModification("notes", getIdentityMember().getContact());
		}
	}

	/***************************************************************************
	 * 
	 * Various methods pertaining to ISpaceObject and subinterface overridden
	 * here
	 */

	@Override
	public IMember getIdentityMember() {
		return this.space.getIdentityMember();
	}

	@Override
	public ISpaceObject getParent() {
		return this.space;
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {

		// Reports success without sending anything.
		return true;
	}

	public Date getAddedDate() {
		return this.createdDate;
	}

	@Override
	public IToolMetaData getMetaData() {
		return new WikiToolMetaData(this);
	}

	@Override
	public IDataObject createChild(String name) {
		// Storage factory for saved children: an empty WikiPage for page entries, a Permission for
		// the "permissions" list, and null for any other name.
		if (name.equals(WIKIPAGES)) {
			return new WikiPage(this);
		} else if (name.equals("permissions")) {
			return new Permission(this, this.space);
		}
		return null;
	}

	@Override
	public synchronized void deleteToolData() {
		// Works only on pages already in memory, since it does not call loadItems; for each page
		// it removes attachments, content and every revision's content from the space's document
		// store.
		for (IWikiPage page : this.allPages) {
			IAttachment[] attachments = page.getAttachments();
			for (int i = 0; i < attachments.length; i++) {
				page.deleteAttachment(attachments[i]);
			}
			IAttachment content = page.getContent();
			if (content != null) {
				this.space.getDocumentStore().deleteAttachment(content);
			}
			for (IPageRevision revision : page.getRevisions()) {
				this.space.getDocumentStore().deleteAttachment(
						revision.getContent());
			}

		}
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the super class's migrator.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		// Reports the same version as the super class.
		return super.getVersion() + 0;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] {};
	}

	public ISavedObject getSavedObject() {
		return obj;
	}

	@Override
	public void addRemoveListener(IToolRemoveListener listener) {
		this.toolRemoveListeners.add(listener);
	}

	@Override
	public void removeRemoveListener(IToolRemoveListener listener) {
		this.toolRemoveListeners.remove(listener);
	}

	public void firePropertyListeners(String propertyChanged,
			IContact contact) {
		notifyModification(propertyChanged, contact);
	}

	/**
	 * Attributes the change to the local identity member.
	 */
	public void firePropertyListeners(String propertyChanged) {
		notifyModification(propertyChanged, getIdentityMember().getContact());
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		loadItems();
		// Copying a tool onto itself does nothing; otherwise the source must be an IWikiTool, and
		// pages are copied only if the local member may add pages.
		if (tool == this) {
			return;
		}
		if (getPermission("PERMISSION_ADD_NEWNOTE").check(getIdentityMember())) {
			for (IWikiPage page : ((IWikiTool) tool).getAllWikiPages()) {
				copyPage(page);
			}
			return;
		}
	}

	@Override
	public IWikiPage copyPage(IWikiPage wikipage) {
		loadItems();
		getPermission("PERMISSION_ADD_NEWNOTE").check(getIdentityMember());
		return null;
	}

	public synchronized WikiPage createWikiPage(IWikiPage parent, String name,
			String content) {
		// The page path is read after construction and used as both the map key and the command
		// argument.
		WikiPage page = new WikiPage(this, parent, name, content);
		allPages.add(page);
		if (parent == null) {
			mainPages.add(page);
		}
		map.put(page.getPath(), page);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				COMMAND_ADD_WIKIPAGE, page.getPath(), null);
		WikiPageInfo info = new WikiPageInfo(page);
		// Receivers rebuild the page from this info in processNewWikiPage.
		cmd.next = info;
		obj.saveCommand(cmd);
		this.space.sendCommand(cmd, this);
		// Saved inside the same transaction as the command.
		save(obj, this.space);
		obj.commitTransaction();

		fireWikiPageEvent(page, PAGE_ADDED, null, getIdentityMember()
				.getContact());
		notifyModification("notes", getIdentityMember().getContact()); // NON-NLS-1
		return page;
	}

	private static final int PAGE_ADDED = 1;
	private static final int PAGE_REMOVED = 2;
	private static final int PAGE_MODIFIED = 3;

	/**
	 * Dispatches one callback per listener by type; an unknown type calls nothing.
	 */
	private void fireWikiPageEvent(WikiPage page, int type, String property,
			IContact contact) {
		for (Object each : listeners.getListeners()) {
			IWikiToolListener listener = (IWikiToolListener) each;
			switch (type) {
			case PAGE_ADDED:
				listener.pageAdded(page, contact);
				break;
			case PAGE_REMOVED:
				listener.pageDeleted(page, contact);
				break;
			case PAGE_MODIFIED:
				listener.pageModified(page, property, contact);
				break;

			}
		}
	}

	public void toolObjectModified(Object obj, String property, IContact contact) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IWikiToolListener listener = (IWikiToolListener) list[i];
			// Only page objects reach listeners; every call still ends in a "notes" modification.
			if (obj instanceof IWikiPage) {
				listener.pageModified((IWikiPage) obj, property, contact);
			}
		}
		notifyModification("notes", contact);
	}

	/**
	 * Notifies listeners and the space of a tool change and recomputes the
	 * read state from the pages.
	 */
	@Override
	public void notifyModification(String property, IContact contact) {
		for (Object listener : listeners.getListeners()) {
			((IWikiToolListener) listener).toolModified(this, property);
		}
		// isRead ends true only if every page is read, e.g. three pages with one unread give
		// false; with no pages it is left unchanged.
		if (allPages.size() > 0) {
			this.isRead = true;
			for (IWikiPage each : allPages) {
				this.isRead &= each.isRead();
			}
		}
		// The space is told last, after listeners and the read state.
		this.space.toolModified(property, this, contact);
	}

	@Override
	public void removeTool(IMember removedBy) {
		// The remove listeners live in this class's own list, so they are told here.
		for (Object listener : toolRemoveListeners.getListeners()) {
			((IToolRemoveListener) listener).toolRemoved(this, removedBy);
		}
	}

	public void addWikipageListener(IWikiToolListener listener) {
		listeners.add(listener);
	}

	public void removeWikipageListener(IWikiToolListener listener) {
		listeners.remove(listener);
	}

	public WikiPage[] getPages(WikiPage parent) {
		loadItems();
		ArrayList<IWikiPage> list1 = new ArrayList<IWikiPage>();
		for (IWikiPage file : allPages) {
			// Compares by identity; a null parent returns pages with no parent object, including
			// those whose parent path couldn't be resolved.
			if (file.getParentPage() == parent) {
				list1.add(file);
			}
		}
		return list1.toArray(new WikiPage[list1.size()]);
	}

	public void renamePage(WikiPage page, String oldName) {
		// The page already carries its new name, so getPath gives the new path and the old path is
		// rebuilt. Example: parent "/a", old name "b", new "c" gives oldPath "/a/b", newPath
		// "/a/c"; a top-level page gives "/b".
		String oldPath = SEPARATOR + oldName;
		if (page.getParentPath() != null) {
			oldPath = page.getParentPath() + SEPARATOR + oldName;
		}
		String newPath = page.getPath();
		map.remove(oldPath);
		map.put(newPath, page);
		// The trailing separator keeps a sibling such as "/a/bx" from matching "/a/b". A
		// grandchild with parent path "/a/b/d" becomes "/a/c" + "/d" = "/a/c/d".
		String oldPathWithSlash = oldPath + SEPARATOR;
		for (WikiPage next : allPages) {
			String parentPath = next.getParentPath();
			if (parentPath != null) {
				int index = parentPath.indexOf(oldPathWithSlash);
				if (index == 0) {
					String oldPathOfnext = next.getPath();
					String newParentPath = newPath
							+ parentPath.substring(oldPath.length());
					// Each descendant is removed under its old path before setParentPath changes
					// what getPath returns, then re-added.
					map.remove(oldPathOfnext);
					next.setParentPath(newParentPath);
					map.put(next.getPath(), next);
				} else if (parentPath.equals(oldPath)) {
					String oldPathOfnext = next.getPath();
					map.remove(oldPathOfnext);
					next.setParentPath(newPath);
					map.put(next.getPath(), next);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected List<? extends AbstractSpaceObject> loadItems() {
		// Same two-pass rebuild as load; runs once and only when obj exists, and returns the live
		// allPages list.
		if (!wikiItemsLoaded && obj != null) {
			obj.getList(WIKIPAGES, allPages);
			for (WikiPage page : allPages) {
				map.put(page.getPath(), page);
			}
			for (WikiPage page : allPages) {
				if (page.getParentPath() == null
						|| map.get(page.getParentPath()) == null) {
					mainPages.add(page);
				} else {
					page.setParent(map.get(page.getParentPath()));
				}
			}
			String homePagePath = obj.getString(HOME_PAGE_PATH);
			if (homePagePath != null) {
				homePage = map.get(homePagePath);
			}
			wikiItemsLoaded = true;
		}
		return allPages;
	}

	@Override
	public IWikiPage getHomePage() {
		loadItems();
		return homePage;
	}

	@Override
	public void setHomePage(IWikiPage wikiPage) {
		// Not saved or sent; the path is stored on the next save.
		this.homePage = (WikiPage) wikiPage;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		// Tags commands raised by a page with WIKIPAGE_DATA and the page path so processCommand
		// can route them back to that page.
		if (sender instanceof IWikiPage) {
			command.command = WIKIPAGE_DATA;
			command.arg1 = ((IWikiPage) sender).getPath();
		}
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		// Rebuilds the payload of a stored command from current state: fresh page info for an add,
		// the page's own command for the member and version for page data; null when the page is
		// gone or the code is unknown.
		switch (cmd.command) {
		case COMMAND_ADD_WIKIPAGE:
			WikiPage page = getWikiPage(cmd.arg1);
			if (page != null) {
				return new WikiPageInfo(page);
			}
			break;
		case WIKIPAGE_DATA:
			WikiPage wikiPage = getWikiPage(cmd.arg1);
			if (wikiPage != null) {
				return wikiPage.getCommand(cmd.memberID, cmd.version);
			}
			break;
		}
		return null;
	}
}
