/*
 * Exposes one wiki page to Rhino scripts as a JavaScript object of class WikiPage, forwarding each
 * script call to the wrapped page. The constructor registers the script-visible functions and
 * properties; Rhino binds each property to this class's getX and setX methods, so property names
 * and method names must stay in step.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.wiki.IWikiPage;

import org.mozilla.javascript.ScriptableObject;

public class WikiPageElement extends ScriptableObject {

	private IWikiPage _page;
	private static final long serialVersionUID = 1L;

	public WikiPageElement(IWikiPage page) {
		_page = page;
		String[] functions = {"createWikipage", "addAttachment",
				"deleteAttachment", "save"};
		defineFunctionProperties(functions, WikiPageElement.class,
				PERMANENT);
		// Properties without READONLY, such as content and name, need a matching setter as well as
		// a getter, so content maps to both getContent and setContent.
		defineProperty("content", WikiPageElement.class, PERMANENT);
		defineProperty("lastModifiedDate", WikiPageElement.class, PERMANENT
				| READONLY);
		defineProperty("createdDate", WikiPageElement.class, PERMANENT
				| READONLY);
		defineProperty("lastModifier", WikiPageElement.class, PERMANENT
				| READONLY);
		defineProperty("creator", WikiPageElement.class, PERMANENT | READONLY);
		defineProperty("name", WikiPageElement.class, PERMANENT);
		defineProperty("path", WikiPageElement.class, PERMANENT | READONLY);
		defineProperty("parent", WikiPageElement.class, PERMANENT | READONLY);

	}

	@Override
	public String getClassName() {
		return "WikiPage";
	}

	public Object createWikipage(String name, String content) {
		return _page.createWikiPage(name, content);
	}

	public void save(String revisionNote) {
		_page.save(revisionNote);
	}

	public IWikiPage getPage() {
		return _page;
	}

	public IWikiPage getParent() {
		return _page.getParentPage();
	}

	/**
	 * Returns only the new attachment's ID, which is the handle a script later passes to
	 * deleteAttachment.
	 */
	public String addAttachment(String path) {
		IAttachment at = _page.addAttachment(path);
		return at.getID();
	}

	/**
	 * Finds the attachment by comparing IDs; an unknown ID deletes nothing, and the break removes
	 * at most one match.
	 */
	public void deleteAttachment(String atchID) {
		IAttachment[] pageAttachments = _page.getAttachments();
		for (IAttachment atch : pageAttachments) {
			if (atch.getID().equals(atchID)) {
				_page.deleteAttachment(atch);
				break;
			}
		}
	}

	public String getPath() {
		return _page.getPath();
	}

	public String getName() {
		return _page.getName();
	}

	/**
	 * A permission failure is printed here and not rethrown, so the script calling the name setter
	 * sees no error.
	 */
	public void setName(String name) {
		try {
			_page.setName(name);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public void setContent(String name) {
		_page.setContentData(name);
	}

	public String getContent() {
		return _page.getData();
	}

	public Object getCreator() {
		return _page.getCreator();
	}

	public Object getLastModifier() {
		return _page.getLastModifier();
	}

	public Object getCreatedDate() {
		return _page.getCreatedDate();
	}

	public Object getLastModifiedDate() {
		return _page.getLastModifiedDate();
	}
}
