/*
 * Adapts backup tools for the collaboration UI, which casts every incoming object to IBackupTool,
 * so passing anything else throws ClassCastException. Labels, status text and renaming read or
 * write the tool's name, and its parent is the space that owns it. Permission checks and the
 * principal both use the tool's identity member. Opening and deleting work through a workbench
 * page, using a BackupAgentEditorInput built from the tool.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.backupagent.IBackupTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class BackupToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	public ImageDescriptor getImageDescriptor(Object object) {
		return BackupUIImages.DEFAULT;
	}

	public boolean canBeLinked(Object element) {
		return super.canBeLinked(element);
	}

	public String getLink(Object element) {
		return super.getLink(element);
	}

	/**
	 * The delete permission is looked up on the owning space, not on the tool, and checked against
	 * the tool's own identity member.
	 */
	public boolean canDelete(Object obj) {
		IBackupTool tool = (IBackupTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getIdentityMember());
	}

	/**
	 * Renaming needs the modify permission held by the tool itself.
	 */
	public boolean canRename(Object obj) {
		IBackupTool tool = (IBackupTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IBackupTool tool = (IBackupTool) obj;
		return tool.getIdentityMember();
	}

	/**
	 * The tool's editor is closed first, saving contents if needed, so no editor stays open on a
	 * tool that has been removed from its space.
	 */
	public void delete(IWorkbenchSite site, Object obj) {
		BackupAgentEditorInput editorInput = new BackupAgentEditorInput(
				(IBackupTool) obj);
		IEditorPart findEditor = site.getPage().findEditor(editorInput);
		site.getPage().closeEditor(findEditor, true);

		IBackupTool tool = (IBackupTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	public String getStatusBarString(Object element) {
		return ((IBackupTool) element).getName();
	}

	/**
	 * The editor is found by this fixed editor ID. A PartInitException is printed and not
	 * rethrown, so a failed open leaves no editor and the caller is not told.
	 */
	public void open(IWorkbenchPart part, Object obj) {
		IEditorInput editorInput = new BackupAgentEditorInput(
				(IBackupTool) obj);
		if (editorInput != null) {
			try {
				part.getSite()
						.getPage()
						.openEditor(
								editorInput,
								"com.norbero.collaber.workspace.backupagent.ui.backupagenteditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean openable(Object obj) {
		return true;
	}

	public void setName(Object obj, String name) {
		IBackupTool tool = (IBackupTool) obj;
		tool.setName(name);
	}

	public String getLabel(Object object) {
		IBackupTool tool = (IBackupTool) object;
		return tool.getName();
	}

	public Object getParent(Object object) {
		return ((IBackupTool) object).getSpace();
	}

}
