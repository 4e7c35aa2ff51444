/*
 * Adapts picture-tool objects for the workbench UI, where each method casts the incoming Object to
 * ITool or IPictureTool and reads its name, space or permissions. Opening wraps the tool in a
 * PictureEditorInput and opens the picture editor by its id. Rename and delete are allowed only if
 * the space's identity member, taken from getPrincipal, passes a permission check. Rename checks
 * the tool's own modify permission, while delete checks the space's delete-tool permission.
 * Deleting closes the tool's editor before the space removes the tool. Paste copies a picture into
 * a tool only when the picture belongs to a different tool.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

/**
 * UI adapter for Picture tool
 */
public class PictureToolUIAdapter extends AbstractUIAdapter implements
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

	@Override
	public Object getParent(Object element) {
		return ((IPictureTool) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IPictureTool) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((IPictureTool) element).getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return PictureUIImages.PICTURE_TOOL;
	}

	@Override
	public void open(IWorkbenchPart part, Object element) {

		IEditorInput input = new PictureEditorInput((IPictureTool) element);

		if (input != null) {
			try {

				// A PartInitException is only printed, so the caller gets no sign that the editor
				// failed to open.
				part.getSite()
						.getPage()
						.openEditor(input,
								"com.norbero.collaber.workspace.pictureeditor");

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
		IPictureTool tool = (IPictureTool) obj;
		// The permission is read from the tool itself, unlike canDelete, which asks the space.
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				getPrincipal(obj));
	}

	@Override
	public void setName(Object obj, String name) {
		IPictureTool tool = (IPictureTool) obj;
		tool.setName(name);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IPictureTool tool = (IPictureTool) obj;
		// canRename and canDelete check their permissions against this member.
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public boolean canDelete(Object obj) {
		IPictureTool tool = (IPictureTool) obj;
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput input = new PictureEditorInput((IPictureTool) obj);
		IEditorPart part = site.getPage().findEditor(input);
		// The editor for this tool is closed first, with save set to true, and only then is the
		// tool removed from its space.
		site.getPage().closeEditor(part, true);
		IPictureTool tool = (IPictureTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IPictureTool tool = (IPictureTool) src;
		if (dst instanceof IPicture) {
			IPicture picture = (IPicture) dst;
			// This compares references, so a picture that already sits in this tool cannot be
			// pasted back into it.
			return picture.getTool() != tool;
		}
		// Any target that is not a picture cannot be pasted.
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IPictureTool tool = (IPictureTool) src;
		if (dst instanceof IPicture) {
			IPicture picture = (IPicture) dst;
			// This repeats the canPaste test, so paste does nothing in exactly the cases that
			// canPaste refuses.
			if (picture.getTool() != tool) {
				tool.copyPicture(picture);
			}
		}
	}

}
