/*
 * Adapts a whole file tool for the generic UI, supplying its link, label, icon, parent space,
 * editor opening, deletion and pasting. Renaming needs the tool's modify permission, and deleting
 * needs the space's delete-tool permission. Both are checked against the space's identity member.
 * Pasting copies the tool's root into a file that belongs to another tool.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class FileToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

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

	private static String FS = System.getProperty("file.separator");

	@Override
	public boolean canRename(Object obj) {
		IFileTool tool = (IFileTool) obj;
		return tool
				.getPermission("PERMISSION_MODIFY_TOOL").check(
						getPrincipal(obj));
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IFileTool tool = (IFileTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		IFileTool tool = (IFileTool) obj;
		tool.setName(name);
	}

	@Override
	public void open(IWorkbenchPart part, Object element) {
		IEditorInput input = new FileEditorInput((IFileTool) element);
		if (input != null) {
			try {
				// The page opens the editor with this ID for the input, or reuses one already
				// showing an equal input. A PartInitException is printed and no editor opens.
				part.getSite()
						.getPage()
						.openEditor(input,
								"com.norbero.collaber.workspace.fileeditor");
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
	public ImageDescriptor getImageDescriptor(Object object) {
		return FileUIImages.FILE_TOOL;
	}

	@Override
	public String getLabel(Object object) {
		return ((IFileTool) object).getName();
	}

	@Override
	public Object getParent(Object object) {
		return ((IFileTool) object).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	@Override
	public void doDropFiles(Object target, DropTargetEvent event,
			String[] selection) {
	}

	@Override
	public void validateDropFiles(Object target, DropTargetEvent event) {
		// Any external file drop is accepted as a copy, whatever the target.
		event.detail = DND.DROP_COPY;
	}

	@Override
	public boolean canDelete(Object obj) {
		IFileTool tool = (IFileTool) obj;
		return tool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput input = new FileEditorInput((IFileTool) obj);
		// findEditor matches by input equality, so this new input must equal the one built in
		// open. The editor is closed with saving before the tool is removed from its space.
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);

		IFileTool tool = (IFileTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {

		// src is cast unconditionally, so only tools may be passed as src. Example: dropping tool
		// T onto one of T's own files returns false.
		IFileTool tool = (IFileTool) src;
		if (dst instanceof IFile) {
			IFile file = (IFile) dst;
			if (file.getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {

		IFileTool tool = (IFileTool) src;
		if (dst instanceof IFile) {
			IFile file = (IFile) dst;
			if (file.getTool() != tool) {
				// The whole root of the source tool is copied into dst through the source tool's
				// copyFile.
				tool.copyFile(tool.getRoot(), (IFile) dst);
			}
		}
	}

}
