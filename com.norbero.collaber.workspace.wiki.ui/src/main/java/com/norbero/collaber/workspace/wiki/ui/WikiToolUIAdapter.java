/*
 * Supplies the workspace UI with open, delete, rename, label, link and icon behavior for wiki
 * tools. Opening wraps the tool in a WikiEditorInput and opens the wiki editor by its ID; deletion
 * builds the same kind of input to find and close that editor before removing the tool from its
 * space. Rights come from the space's delete permission and the tool's modify permission, each
 * checked for the tool's identity member.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class WikiToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		IEditorInput input = new WikiEditorInput((IWikiTool) obj);
		try {
			// PartInitException is printed and not rethrown, so open returns normally either way.
			part.getSite().getPage()
					.openEditor(input, "com.norbero.collaber.workspace.wiki.ui.wikieditor");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public boolean canBeLinked(Object obj) {
		return true;
	}

	@Override
	public boolean canDelete(Object obj) {
		IWikiTool tool = (IWikiTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getIdentityMember());
	}

	@Override
	public boolean canRename(Object obj) {
		IWikiTool tool = (IWikiTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IWikiTool tool = (IWikiTool) obj;
		IEditorInput input = new WikiEditorInput(tool);
		// Closing with save set to true lets a dirty editor be saved before deleteTool removes the
		// tool it shows.
		IEditorPart part = site.getPage().findEditor(input);
		// the editor is only open if the tool was opened before
		if (part != null) {
			site.getPage().closeEditor(part, true);
		}
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public String getLabel(Object object) {
		return ((IWikiTool) object).getName();
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	@Override
	public Object getParent(Object object) {
		return ((IWikiTool) object).getSpace();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return WikiToolUIImages.WIKI_TOOL;
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IWikiTool tool = (IWikiTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IWikiTool) element).getName();
	}

	@Override
	public void setName(Object obj, String name) {
		IWikiTool tool = (IWikiTool) obj;
		tool.setName(name);
	}
}
