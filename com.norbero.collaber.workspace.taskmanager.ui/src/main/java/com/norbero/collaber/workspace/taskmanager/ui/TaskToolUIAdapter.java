/*
 * Adapts a task tool to the workbench UI: each method casts the element to ITaskTool (ITool for
 * links) and answers naming, linking, permission, opening and deletion questions for it.
 * Permission checks run against the identity member of the tool's space, as returned by
 * getPrincipal.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class TaskToolUIAdapter extends AbstractUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		return "collaber://" + "SPACES/" + tool.getSpace().getID() + "/"
				+ "TOOLS" + "/" + tool.getID();
	}

	@Override
	public boolean canDelete(Object obj) {
		ITaskTool tool = (ITaskTool) obj;
		// Deleting is governed by a permission held on the space, while renaming checks one held
		// on the tool itself.
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(getPrincipal(obj));
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return TaskUIImages.TASK_TOOL;
	}

	@Override
	public boolean canGoInto(Object element) {
		return super.canGoInto(element);
	}

	@Override
	public boolean canRename(Object obj) {
		ITaskTool tool = (ITaskTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput input = new TaskToolEditorInput((ITaskTool) obj);
		// An editor already showing this tool is closed, saving on the way, before the tool is
		// removed from its space.
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		ITaskTool tool = (ITaskTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public Object getParent(Object object) {
		return ((ITaskTool) object).getSpace();
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		IEditorInput input = new TaskToolEditorInput((ITaskTool) obj);
		if (input != null) {
			try {
				// Opens the tool in the editor registered under this id; a failure to create the
				// editor is only printed.
				part.getSite()
						.getPage()
						.openEditor(
								input,
								"com.norbero.collaber.workspace.taskmanagereditor");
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
	public IMember getPrincipal(Object obj) {
		ITaskTool tool = (ITaskTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		ITaskTool tool = (ITaskTool) obj;
		tool.setName(name);
	}

	@Override
	public String getLabel(Object object) {
		return ((ITaskTool) object).getName();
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
		// Task tools are never paste targets, so paste is left empty.
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
	}

}
