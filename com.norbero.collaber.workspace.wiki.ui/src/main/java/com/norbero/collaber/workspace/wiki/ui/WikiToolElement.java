/*
 * Exposes a wiki tool to Rhino scripts as a WikiTool object, adding page creation, lookup,
 * counting and deletion to the base tool element. Methods that take a page accept either a
 * WikiPageElement, which is unwrapped to its page, or a raw IWikiPage; anything else fails the
 * cast.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.workspace.ui.script.ToolElement;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

public class WikiToolElement extends ToolElement {

	private IWikiTool wikiTool;
	private static final long serialVersionUID = 1L;

	public WikiToolElement(IWikiTool tool) {
		super(tool);
		wikiTool = tool;
		String[] functions = {"createWikiPage", "getWikiPageByPath",
				"getWikiPageByIndex", "getMainPageByIndex", "deleteWikiPages"};
		defineFunctionProperties(functions, WikiToolElement.class,
				PERMANENT);
		defineProperty("homePage", WikiToolElement.class, PERMANENT | READONLY);
		// allPagesCount maps to getAllPagesCount and mainPagesCount to getMainPagesCount, and both
		// are derived from the page arrays on each read.
		defineProperty("allPagesCount", WikiToolElement.class, PERMANENT
				| READONLY);
		defineProperty("mainPagesCount", WikiToolElement.class, PERMANENT
				| READONLY);
	}

	@Override
	public String getClassName() {
		return "WikiTool";
	}

	/**
	 * A null parent skips the unwrap branch and is passed on as a null IWikiPage.
	 */
	public Object createWikiPage(Object parent, String name, String content) {
		if (parent instanceof WikiPageElement) {
			IWikiPage prnt = ((WikiPageElement) parent).getPage();
			return wikiTool.createWikiPage(prnt, name, content);
		}
		return wikiTool.createWikiPage((IWikiPage) parent, name, content);
	}

	public Object getWikiPageByPath(String path) {
		return wikiTool.getWikiPage(path);
	}

	public int getAllPagesCount() {
		return wikiTool.getAllWikiPages().length;
	}

	public int getMainPagesCount() {
		return wikiTool.getMainPages().length;
	}

	/**
	 * Each call fetches the main-page array afresh; an index outside 0 to mainPagesCount minus one
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Object getMainPageByIndex(int index) {
		return wikiTool.getMainPages()[index];
	}

	/**
	 * Indexes all pages, not only main pages; the valid range is 0 to allPagesCount minus one.
	 */
	public Object getWikiPageByIndex(int index) {
		return wikiTool.getAllWikiPages()[index];
	}

	public void deleteWikiPages(Object page) {
		if (page instanceof WikiPageElement) {
			IWikiPage wiki = ((WikiPageElement) page).getPage();
			wikiTool.deleteWikiPages(wiki);
		} else {
			wikiTool.deleteWikiPages((IWikiPage) page);
		}
	}

	public void setHomePage(Object page) {
		if (page instanceof WikiPageElement) {
			IWikiPage pg = ((WikiPageElement) page).getPage();
			wikiTool.setHomePage(pg);
		} else {
			wikiTool.setHomePage((IWikiPage) page);
		}
	}

	public Object getHomePage() {
		return wikiTool.getHomePage();
	}

}
