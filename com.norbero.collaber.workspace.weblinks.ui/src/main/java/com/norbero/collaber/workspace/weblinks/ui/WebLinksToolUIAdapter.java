package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

/**
 * Adapter that lets the workspace UI (start page, properties, tool lists) show, link, rename,
 * delete and open a web links tool.
 */
public class WebLinksToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		// For example, a tool in a space with ID 7 and tool ID 3 gives LINK_PROTOCOL +
		// "SPACES/7/TOOLS/3".
		return LINK_PROTOCOL + "SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	@Override
	public Object getParent(Object element) {
		return ((IWebLinksTool) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	@Override
	public String getLabel(Object element) {
		return ((IWebLinksTool) element).getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return WebLinksUIImages.WEBLINKS_TOOL;
	}

	@Override
	public boolean canRename(Object obj) {
		IWebLinksTool tool = (IWebLinksTool) obj;
		// Rename is checked against the tool's own PERMISSION_MODIFY_TOOL, whereas canDelete asks
		// the space.
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public IMember getPrincipal(Object obj) {
		// The principal is the space's identity member, not one taken from the tool.
		return ((IWebLinksTool) obj).getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		((IWebLinksTool) obj).setName(name);
	}

	/**
	 * Opens the editor in the page of the part asked from, which for the start page is the
	 * space's window; an editor already open on the tool is brought to the front.
	 */
	@Override
	public void open(IWorkbenchPart part, Object element) {
		try {
			part.getSite().getPage().openEditor(
					new WebLinksEditorInput((IWebLinksTool) element),
					WebLinksToolEditor.ID);
		} catch (PartInitException e) {
			// A failure to open is only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	/**
	 * Delete permission is looked up on the space, as for every tool.
	 */
	@Override
	public boolean canDelete(Object obj) {
		IWebLinksTool tool = (IWebLinksTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IWebLinksTool tool = (IWebLinksTool) obj;
		// An editor still open on the tool is closed without a save prompt before the tool leaves
		// the space.
		IEditorPart editor = site.getPage().findEditor(
				new WebLinksEditorInput(tool));
		if (editor != null) {
			site.getPage().closeEditor(editor, false);
		}
		tool.getSpace().deleteTool(tool);
	}
}
