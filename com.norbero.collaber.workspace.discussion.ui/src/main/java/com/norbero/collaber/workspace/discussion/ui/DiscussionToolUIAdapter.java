/*
 * Adapts a discussion tool to the generic workbench UI contract: each method casts its untyped
 * argument to a tool and answers label, icon, parent, link, permission and clipboard questions for
 * it. Opening wraps the tool in an editor input and opens the discussion editor on the part's
 * page. Deleting first closes the tool's editor, then removes the tool from its space.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class DiscussionToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {

		// src is taken to be a tool; a paste is allowed only onto a topic that belongs to a
		// different tool, so a topic cannot be pasted back into its own tool.
		IDiscussionTool tool = (IDiscussionTool) src;

		if (dst instanceof IDiscussionTopic) {
			if (((IDiscussionTopic) dst).getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IDiscussionTool tool = (IDiscussionTool) src;
		if (dst instanceof IDiscussionTopic) {
			if (((IDiscussionTopic) dst).getTool() != tool) {
				// Copies the destination topic into the source tool; the null second argument is
				// the same value DiscussionTopicUIAdapter.paste passes for its main-topic choice.
				tool.copyTopic((IDiscussionTopic) dst, null);
			}
		}
	}

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	@Override
	public Object getParent(Object element) {
		return ((IDiscussionTool) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IDiscussionTool) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((IDiscussionTool) element).getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return DiscussionUIImages.DISCUSSION_TOOL;
	}

	@Override
	public void open(IWorkbenchPart part, Object element) {
		IEditorInput input = new DiscussionEditorInput((IDiscussionTool) element);
		if (input != null) {
			try {
				part.getSite()
						.getPage()
						.openEditor(input,
								"com.norbero.collaber.workspace.discussioneditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public boolean canRename(Object obj) {
		IDiscussionTool tool = (IDiscussionTool) obj;
		// Renaming checks the tool's own modify permission, while canDelete checks the space's
		// delete permission.
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public void setName(Object obj, String name) {
		IDiscussionTool tool = (IDiscussionTool) obj;
		tool.setName(name);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IDiscussionTool tool = (IDiscussionTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public boolean canDelete(Object obj) {
		IDiscussionTool tool = (IDiscussionTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput input = new DiscussionEditorInput((IDiscussionTool) obj);
		// The editor is found through a new input for the same tool and closed before the tool
		// leaves its space; the true argument asks the page to save a dirty editor first.
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		IDiscussionTool tool = (IDiscussionTool) obj;
		tool.getSpace().deleteTool(tool);
	}
}
