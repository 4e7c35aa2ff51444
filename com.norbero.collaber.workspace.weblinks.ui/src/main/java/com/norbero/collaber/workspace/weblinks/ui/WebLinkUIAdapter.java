/*
 * Every method reaches the link's tool through tool(), so arguments must be IWebLink space
 * objects; WebLinksAdapterFactory hands this adapter out only for links. The tool supplies the
 * parent, the principal and the delete permission, and it removes the link.
 */
package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

/**
 * UI adapter of one link: its label, and deleting it (DeleteAction) with the tool's delete
 * permission.
 */
public class WebLinkUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	/**
	 * A link's parent space object is its tool.
	 */
	static IWebLinksTool tool(Object link) {
		return (IWebLinksTool) ((ISpaceObject) link).getParent();
	}

	@Override
	public String getLabel(Object element) {
		return ((IWebLink) element).getTitle();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IWebLink) element).getUrl();
	}

	@Override
	public Object getParent(Object element) {
		return tool(element);
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		// Links show the tool's image; there is no per-link icon.
		return WebLinksUIImages.WEBLINKS_TOOL;
	}

	@Override
	public IMember getPrincipal(Object obj) {
		return tool(obj).getSpace().getIdentityMember();
	}

	@Override
	public boolean canDelete(Object obj) {
		IWebLinksTool tool = tool(obj);
		// Evaluated on each call, not cached, for the current identity's member.
		return tool.getPermission("PERMISSION_DELETE_LINK").check(
				tool.getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		// The site is unused, and no confirmation is asked here.
		tool(obj).deleteLink((IWebLink) obj);
	}
}
