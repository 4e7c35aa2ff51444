package com.norbero.collaber.workspace.wiki;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

/**
 * Tool holding a space's wiki pages; the permission keys reuse the note tool's permission names,
 * so renaming them changes which grants apply.
 */
public interface IWikiTool extends ITool, ITagableObject {

	public static final String TEMPLATE = "Wiki Tool";

	/**
	 * New Page Created in Wiki
	 */
	public static final String ALERT_NEWPAGEINWIKI = "com.norbero.collaber.workSpace.wiki.newPageInWiki";
	/**
	 * Page Removed From Wiki
	 */
	public static final String ALERT_PAGEREMOVEDFROMWIKI = "com.norbero.collaber.workSpace.wiki.pageRemovedFromWiki";
	/**
	 * Permission to Add a new Page in Wiki
	 */
	public static final String PERMISSION_ADD_NEW_WIKI_PAGE = "PERMISSION_ADD_NEWNOTE";
	/**
	 * Permission to Delete Pages in Wiki created by Yourself
	 */
	public static final String PERMISSION_DELETE_OWN_WIKI_PAGE = "PERMISSION_DELETE_OWN_NOTE";
	/**
	 * Permission to Delete Pages in Wiki created by Others
	 */
	public static final String PERMISSION_DELETE_ANY_WIKI_PAGE = "PERMISSION_DELETE_OTHERS_NOTE";
	/**
	 * Permission to Add Your own Edits to Wiki Pages
	 */
	public static final String PERMISSION_EDIT_OWN_WIKI_PAGE = "PERMISSION_EDIT_OWN_NOTE";
	/**
	 * Permission to Add Edits to Any Wiki Pages
	 */
	public static final String PERMISSION_EDIT_ANY_WIKI_PAGE = "PERMISSION_EDIT_ANY_NOTE";

	/**
	 * Property Related to Pages
	 */
	public static final String PROPERTY_PAGES = "notes";

	public IWikiPage[] getAllWikiPages();

	public IWikiPage[] getMainPages();

	public void deleteWikiPages(IWikiPage child);

	public IWikiPage getWikiPage(String path);

	public IWikiPage copyPage(IWikiPage wikiPage);

	public void addWikipageListener(IWikiToolListener l);

	public void removeWikipageListener(IWikiToolListener l);

	public IWikiPage getHomePage();

	public void setHomePage(IWikiPage wikiPage);

	/**
	 * Creates a page named name at path beneath the given page.
	 */
	public IWikiPage createWikiPage(IWikiPage wikiPage, String name, String path);

}
