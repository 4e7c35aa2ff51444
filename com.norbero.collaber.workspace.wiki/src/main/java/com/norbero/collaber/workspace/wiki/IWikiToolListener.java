/*
 * Callbacks for pages added, changed or deleted in a wiki tool, each given the acting contact,
 * plus tool-level changes.
 */
package com.norbero.collaber.workspace.wiki;

import com.norbero.collaber.core.IContact;

public interface IWikiToolListener {

	public void pageAdded(IWikiPage wikiPage,IContact creator);

	public void pageModified(IWikiPage wikiPage, String info,IContact modifier);

	public void pageDeleted(IWikiPage wikiPage,IContact deleter);

	public void toolModified(IWikiTool wikiTool, String info);

}
