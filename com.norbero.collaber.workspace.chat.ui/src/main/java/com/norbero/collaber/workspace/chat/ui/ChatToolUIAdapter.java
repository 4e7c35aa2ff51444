/*
 * Answers the workbench's UI questions about a chat tool: label, icon, parent space, link, rename
 * and delete rights, and opening. Rename and delete are gated on permissions checked against the
 * current identity member. Delete closes any open chat editor for the tool before removing the
 * tool from its space.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.chat.IChatTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class ChatToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {
	public boolean canBeLinked(Object element) {
		return true;
	}

	public String getLink(Object element) {
		// For example, tool t7 in space s1 gives a link ending in SPACES/s1/TOOLS/t7.
		ITool tool = (ITool) element;
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ChatUIImages.CHAT_TOOL;
	}

	public Object getParent(Object element) {
		return ((IChatTool) element).getSpace();
	}

	public String getStatusBarString(Object element) {
		return ((IChatTool) element).getName();
	}

	public String getLabel(Object element) {
		return ((IChatTool) element).getName();
	}

	public void open(IWorkbenchPart part, Object element) {
		try {
			// Opening shows the shared chat view, not a per-tool editor, so element is not used.
			part.getSite()
					.getWorkbenchWindow()
					.getActivePage()
					.showView("com.norbero.collaber.workspace.chat.ChatView");
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public boolean openable(Object obj) {
		return true;
	}

	public boolean canRename(Object obj) {
		IChatTool tool = (IChatTool) obj;
		// Rename needs the tool's own modify permission, whereas delete checks the space's delete
		// permission.
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	public void setName(Object obj, String name) {
		IChatTool tool = (IChatTool) obj;
		tool.setName(name);
	}

	
	public IMember getPrincipal(Object obj) {
		IChatTool tool = (IChatTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	
	public boolean canDelete(Object obj) {
		IChatTool tool = (IChatTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	
	public void delete(IWorkbenchSite site, Object obj) {
		// A fresh input finds the open editor because ChatEditorInput equality compares tools.
		// That editor is closed with saving requested before the tool is deleted.
		IEditorInput input = new ChatEditorInput((IChatTool) obj);
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		IChatTool tool = (IChatTool) obj;
		tool.getSpace().deleteTool(tool);
	}
}
