/*
 * Supplies the workspace UI with labels, links, parents and permission checks for wiki pages. Each
 * method receives the page as a plain Object and casts it to IWikiPage, so only pages may be
 * passed. Delete and rename rights depend on whether the page's creator equals the current
 * principal, which is the tool's identity member.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.ui.IWorkbenchSite;

public class WikiPageUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public boolean canDelete(Object obj) {
		IWikiPage page = (IWikiPage) obj;
		IWikiTool tool = page.getTool();
		IContact contact = page.getCreator();
		// The creator's own page is checked against the own-note permission, any other page
		// against the others-note permission; in both cases the check runs for the tool's identity
		// member.
		if (contact.equals(getPrincipal(obj))) {
			return tool.getPermission("PERMISSION_DELETE_OWN_NOTE").check(
					tool.getIdentityMember());
		} else {
			return tool.getPermission("PERMISSION_DELETE_OTHERS_NOTE").check(
					tool.getIdentityMember());
		}
	}

	@Override
	public boolean canRename(Object obj) {
		IWikiPage page = (IWikiPage) obj;
		IWikiTool tool = page.getTool();
		IContact contact = page.getCreator();
		if (contact.equals(getPrincipal(obj))) {
			return tool.getPermission("PERMISSION_EDIT_OWN_NOTE").check(
					tool.getIdentityMember());
		} else {
			return tool.getPermission("PERMISSION_EDIT_ANY_NOTE").check(
					tool.getIdentityMember());
		}
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IWikiPage page = (IWikiPage) obj;
		page.getTool().deleteWikiPages(page);
	}

	@Override
	public String getLabel(Object object) {
		return ((IWikiPage) object).getName();
	}

	@Override
	public String getLink(Object element) {
		IWikiPage page = (IWikiPage) element;
		return "collaber://SPACES/" + page.getTool().getSpace().getID()
				+ "/TOOLS/" + page.getTool().getID() + "/WIKIPAGES/"
				+ page.getPath();
	}

	@Override
	public Object getParent(Object object) {
		// The tool, not a parent page, is reported as the parent.
		return ((IWikiPage) object).getTool();
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IWikiPage page = (IWikiPage) obj;
		return page.getTool().getIdentityMember();
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	@Override
	public void setName(Object obj, String name) {
		try {
			((IWikiPage) obj).setName(name);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}
}
