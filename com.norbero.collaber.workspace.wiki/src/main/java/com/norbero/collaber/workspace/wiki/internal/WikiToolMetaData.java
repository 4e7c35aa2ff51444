/*
 * Builds serializable metadata for a wiki tool: a WikiPageInfo for each of its pages, plus the
 * path of its home page.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;
import com.norbero.collaber.workspace.wiki.IWikiPage;

import java.util.ArrayList;

public class WikiToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	public WikiToolMetaData(WikiTool tool) {
		super(tool);
		IWikiPage[] wikipageItems = tool.getAllWikiPages();
		for (int i = 0; i < wikipageItems.length; i++) {
			WikiPageInfo info = new WikiPageInfo((WikiPage) wikipageItems[i]);
			this.wikipageList.add(info);
		}
		// If the tool has no home page, homePagePath stays null.
		if (tool.getHomePage() != null) {
			this.homePagePath = tool.getHomePage().getPath();
		}
	}

	/**
	 * Public and filled in the constructor, so readers see every page that getAllWikiPages
	 * returned at construction.
	 */
	public ArrayList<WikiPageInfo> wikipageList = new ArrayList<WikiPageInfo>();
	public String homePagePath;
}
