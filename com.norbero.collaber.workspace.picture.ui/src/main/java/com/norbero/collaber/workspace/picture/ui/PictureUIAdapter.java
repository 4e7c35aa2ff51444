/*
 * Adapts single pictures for the workbench UI: links nest the picture's ID under its tool and
 * space, and the parent is the tool. Rename and delete rights depend on whether the picture's
 * creator equals the contact of the space's identity member. When it does, the "own" permission is
 * checked, and otherwise the "any" permission. setName and delete print an
 * InsufficientPermissionException rather than pass it on.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.picture.IPicture;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

public class PictureUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IPicture picture = (IPicture) element;
		return "collaber://SPACES/" + picture.getTool().getSpace().getID()
				+ "/TOOLS/" + picture.getTool().getID() + "/PICTURES/"
				+ picture.getID();
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		// Opening works only inside a PictureToolEditor, and any other part is ignored.
		if (part instanceof PictureToolEditor) {
			((PictureToolEditor) part).open(obj);
		}
	}

	@Override
	public Object getParent(Object element) {
		return ((IPicture) element).getTool();
	}

	@Override
	public String getStatusBarString(Object element) {
		// The status bar shows the same text as the label, which is the picture's name.
		return getLabel(element);
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		// Pictures reuse the picture-tool icon.
		return PictureUIImages.PICTURE_TOOL;
	}

	@Override
	public String getLabel(Object element) {
		return ((IPicture) element).getName();
	}

	@Override
	public void setName(Object obj, String name) {
		IPicture picture = (IPicture) obj;
		try {
			picture.setName(name);
		} catch (InsufficientPermissionException e) {
			// When permission is refused the rename is dropped and the caller is not told.
			e.printStackTrace();
		}
	}

	@Override
	public boolean canDelete(Object obj) {
		IPicture picture = (IPicture) obj;
		IContact contact = picture.getCreator();
		// The creator is the current principal, so the narrower own-picture permission applies.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return picture.getTool()
					.getPermission("PERMISSION_DELETE_OWN_PICTURE")
					.check(getPrincipal(obj));
		}
		// A picture made by someone else needs the any-picture permission.
		return picture.getTool()
				.getPermission("PERMISSION_DELETE_ANY_PICTURE")
				.check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IPicture picture = (IPicture) obj;
		try {
			picture.getTool().deletePicture(picture);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IPicture picture = (IPicture) obj;
		return picture.getTool().getSpace().getIdentityMember();
	}

	@Override
	public boolean canRename(Object obj) {
		IPicture picture = (IPicture) obj;
		IContact contact = picture.getCreator();
		// The same own-versus-any choice as canDelete, but with the edit permissions.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return picture.getTool()
					.getPermission("PERMISSION_EDIT_OWN_PICTURE")
					.check(getPrincipal(obj));
		}
		return picture.getTool()
				.getPermission("PERMISSION_EDIT_ANY_PICTURE")
				.check(getPrincipal(obj));
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

}
