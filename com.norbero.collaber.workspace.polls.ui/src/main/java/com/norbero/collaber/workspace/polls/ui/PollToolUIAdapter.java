/*
 * Supplies the workbench behaviour for a polls tool element: link, icon, label, rename, delete,
 * copy, paste and opening in the polls editor. Each method casts its element to the tool type, so
 * callers must pass a tool. Editors are opened and found through PollToolEditorInput, whose
 * tool-based equality ties the two together.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class PollToolUIAdapter extends AbstractUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		StringBuilder sb = new StringBuilder();
		String id = tool.getSpace().getID();
		sb.append("collaber://SPACES/");
		sb.append(id);

		String toolid = tool.getID();
		sb.append("/TOOLS/");
		sb.append(toolid);
		return sb.toString();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return PollUIImages.POLL_TOOL;
	}

	@Override
	public boolean canDelete(Object obj) {
		// The delete permission is checked on the space, which also performs the removal in
		// delete.
		IPollsTool tool = (IPollsTool) obj;
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		// The open editor is found through a fresh input that matches by tool equality. It is
		// closed with saving before the tool is removed from its space.
		IEditorInput input = new PollToolEditorInput((IPollsTool) obj);
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		IPollsTool tool = (IPollsTool) obj;
		tool.getSpace().deleteTool(tool);

	}

	@Override
	public boolean canRename(Object obj) {
		IPollsTool tool = (IPollsTool) obj;
		// Renaming checks the permission on the tool itself, not on its space.
		return tool.getPermission(
				"PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public Object getParent(Object object) {
		return ((IPollsTool) object).getSpace();
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		IEditorInput input = new PollToolEditorInput((IPollsTool) obj);
		if (input != null) {
			try {
				part.getSite()
						.getPage()
						.openEditor(input,
								"com.norbero.collaber.workspace.PollsToolEditor");
			} catch (PartInitException e) {
				// A failed open is only printed, and the caller gets no signal.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IPollsTool tool = (IPollsTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		IPollsTool tool = (IPollsTool) obj;
		tool.setName(name);
	}

	@Override
	public String getLabel(Object object) {
		return ((IPollsTool) object).getName();
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IPollsTool tool = (IPollsTool) src;
		// A paste is allowed only onto a poll of a different tool, compared by reference, and that
		// poll is then copied into the source tool.
		if (dst instanceof IPoll) {
			IPoll poll = (IPoll) dst;
			if (poll.getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IPollsTool tool = (IPollsTool) src;
		if (dst instanceof IPoll) {
			IPoll poll = (IPoll) dst;
			if (poll.getTool() != tool) {
				tool.copyPoll(poll);
			}
		}
	}

}
