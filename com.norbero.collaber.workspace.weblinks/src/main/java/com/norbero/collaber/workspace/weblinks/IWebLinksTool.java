package com.norbero.collaber.workspace.weblinks;

import com.norbero.collaber.workspace.ITool;

/**
 * Web links shared by the members of a workspace. Adding needs PERMISSION_ADD_LINK, deleting
 * PERMISSION_DELETE_LINK. While browsing together, a new navigate location is sent to the members.
 */
public interface IWebLinksTool extends ITool {

	/**
	 * @return the links that are not hidden from this member
	 */
	IWebLink[] getLinks();

	/**
	 * This counts every link, hidden ones included, unlike getLinks.
	 */
	int getLinksCount();

	/**
	 * Adds a new link unless a link with that URL exists.
	 */
	IWebLink createWeblink(String description, String url);

	/**
	 * The link is ignored without PERMISSION_ADD_LINK or when a link with the same URL exists.
	 */
	void addLink(IWebLink link);

	void deleteLink(IWebLink link);

	/**
	 * Adds a copy of a link of another tool.
	 */
	IWebLink copyWeblink(IWebLink link);

	void markChildrenRead();

	void addWebLinksListener(IWebLinksToolListener listener);

	void removeWebLinksListener(IWebLinksToolListener listener);

	String getNavigateLocation();

	/**
	 * The location is sent to the members only when browse-together is on and the URL differs
	 * ignoring case.
	 */
	void setNavigateLocation(String url);

	boolean isBrowseTogether();

	void setBrowseTogether(boolean browseTogether);

	boolean isHideFavorite();

	void sethideFavorite(boolean hide);
}
