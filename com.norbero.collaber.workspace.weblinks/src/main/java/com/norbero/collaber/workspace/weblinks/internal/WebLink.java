/*
 * Holds the id, URL and title of one link and keeps them in storage through create, load and save,
 * which use the same three field names. Whatever reaches this link is referred to its tool:
 * modifications go to the tool's listener path, and the parent and the permissions are the tool
 * itself. The loading constructor leaves id, URL and title null until load runs.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.Date;

/**
 * One web link, stored in its tool's list "links"; it takes its permissions from the tool.
 */
public class WebLink extends ExtendableSpaceObject implements IWebLink,
		IDataObject {

	private static final String ID = "id";
	private static final String URL = "url";
	private static final String TITLE = "title";

	private WebLinksTool tool;
	/**
	 * Package-private so that WebLinkData can copy id and url straight from the link.
	 */
	String id;
	String url;
	private String title;

	/**
	 * Used by createChild when loading; the fields are set in load.
	 */
	public WebLink(WebLinksTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	/**
	 * A new link of this member with a fresh id.
	 */
	public WebLink(WebLinksTool tool, String title, String url) {
		super(tool.getSpace(), true);
		this.tool = tool;
		this.id = SecureUtils.createID();
		this.title = title;
		this.url = url;
	}

	/**
	 * Rebuilds a link sent by a member or kept in metadata (LinkInfo), keeping its id.
	 */
	public WebLink(WebLinksTool tool, WebLinkData data) {
		super(tool.getSpace(), data);
		this.tool = tool;
		this.id = data.id;
		this.url = data.url;
		this.title = data.title;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void create(IDataStructure os) {
		// The superclass defines its own fields first. The three added here must keep the names
		// that load reads and save writes.
		super.create(os);
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
		os.add(URL, (short) 18, null, 1, new int[0]);
		os.add(TITLE, (short) 18, null, 0, new int[0]);
	}

	@Override
	public void load(ISavedObject obj) {
		// The superclass loads its part before the link's own three strings are read.
		super.load(obj);
		id = obj.getString(ID);
		url = obj.getString(URL);
		title = obj.getString(TITLE);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, id);
		obj.setString(URL, url);
		obj.setString(TITLE, title);
		// Commit comes last, after the superclass has written its part and all three strings are
		// set.
		obj.commit();
	}

	@Override
	protected void notifyModification(String property, IContact contact) {
		// Every property change is reported to the tool as a change of this whole link. The
		// property name is not passed on.
		tool.toolObjectModified(this, contact);
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject object) {
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the superclass migrator, so that migration calls are handed on to it.
		return new Migrator(super.getMigrator());
	}
}
