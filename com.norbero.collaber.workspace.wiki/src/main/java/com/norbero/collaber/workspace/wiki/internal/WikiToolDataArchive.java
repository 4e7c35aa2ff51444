/*
 * Builds a serializable snapshot of a wiki tool in its constructor: the tool's name, description,
 * template ID, permissions and all of its wiki pages. Each permission is wrapped in a
 * PermissionMetaData and added to the inherited permissionMetaData list, and each page is wrapped
 * in a WikiPageDataArchive.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.ext.PermissionMetaData;
import com.norbero.collaber.workspace.wiki.IWikiPage;

import java.util.ArrayList;

public class WikiToolDataArchive extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	public WikiToolDataArchive(WikiTool tool) {
		super(tool);
		this.name = tool.getName();
		this.description = tool.getDescription();
		this.templateID = tool.getToolTemplate().getID();

		IPermission[] permissions = tool.getPermissions();
		for (int i = 0; i < permissions.length; i++) {
			PermissionMetaData permissionData = new PermissionMetaData(
					permissions[i]);
			this.permissionMetaData.add(permissionData);
		}

		IWikiPage[] wikipageItems = tool.getAllWikiPages();
		for (int i = 0; i < wikipageItems.length; i++) {
			// The cast throws ClassCastException if getAllWikiPages returns an IWikiPage that is
			// not a WikiPage.
			WikiPageDataArchive info = new WikiPageDataArchive((WikiPage) wikipageItems[i]);
			this.wikipageArchiveList.add(info);
		}
	}

	String name;
	String description;
	String templateID;
	/**
	 * Java runs field initializers right after super(tool) and before the rest of the constructor
	 * body, so this list already exists when the constructor adds to it.
	 */
	private ArrayList<WikiPageDataArchive> wikipageArchiveList = new ArrayList<WikiPageDataArchive>();

	/**
	 * Returns the live list, so a caller's changes alter this archive.
	 */
	public ArrayList<WikiPageDataArchive> getWikiPagesDataArchive() {
		return wikipageArchiveList;
	}
}
