/*
 * Tells the workbench how to present and handle shared folder tools: their label, icon, parent
 * space, link, permissions, renaming, deletion and opening. Each method casts its argument to
 * ISharedFolderTool or ITool, so only tool objects may be passed in. Permission checks use the
 * identity member of the tool's space as the principal. Opening a temporary folder first asks the
 * user for a real location and stops if none is given.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class SharedFolderToolUIAdapter extends AbstractUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public boolean canDelete(Object obj) {
		ISharedFolderTool tool = (ISharedFolderTool) obj;
		// Deleting is checked against a permission held by the space, while renaming is checked
		// against one held by the tool.
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(getPrincipal(obj));
	}

	@Override
	public boolean canRename(Object obj) {
		ISharedFolderTool tool = (ISharedFolderTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL")
				.check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput editorInput = new SharedFolderEditorInput(
				(ISharedFolderTool) obj);
		IEditorPart findEditor = site.getPage().findEditor(editorInput);
		// Any open editor for the tool is closed before the space deletes the tool.
		site.getPage().closeEditor(findEditor, true);
		ISharedFolderTool fileTool = (ISharedFolderTool) obj;
		fileTool.getSpace().deleteTool(fileTool);
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		StringBuilder sb = new StringBuilder();
		sb.append("collaber://SPACES/");
		sb.append(tool.getSpace().getID());
		sb.append("/TOOLS/");
		sb.append(tool.getID());
		return sb.toString();
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		SharedFolderEditorInput editorInput = new SharedFolderEditorInput(
				(ISharedFolderTool) obj);
		if (editorInput != null) {
			try {
				ISharedFolderTool sharedFolderTool = (ISharedFolderTool) editorInput
						.getObject();
				// A temporary folder needs a chosen location first; if the dialog gives back no
				// path, an error is shown and the editor is not opened.
				if (sharedFolderTool.isTempFolder()) {
					SelectSharedFolderLocationDialog dialog = new SelectSharedFolderLocationDialog(
							new Shell(), sharedFolderTool);
					dialog.open();
					String selectedPath = dialog.getPath();
					if (selectedPath == null) {
						MessageDialog
								.openError(
										new Shell(),
										Messages.getString("SharedFolderToolUIAdapter.Error"),
										Messages.getString("SharedFolderToolUIAdapter.LocationError"));
						return;
					}
				}
				part.getSite()
						.getPage()
						.openEditor(editorInput,
								SharedFolderToolEditor.ID);
			} catch (PartInitException e) {
				// A failure to open the editor is only printed, and nothing is shown to the user.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public void setName(Object obj, String name) {
		ITool tool = (ITool) obj;
		tool.setName(name);
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return SharedFolderUIImages.TOOL;
	}

	@Override
	public String getLabel(Object object) {
		ITool tool = (ITool) object;
		return tool.getName();
	}

	@Override
	public Object getParent(Object object) {
		ITool tool = (ITool) object;
		return tool.getSpace();
	}

	@Override
	public IMember getPrincipal(Object obj) {
		ISharedFolderTool tool = (ISharedFolderTool) obj;
		return tool.getSpace().getIdentityMember();
	}
}
