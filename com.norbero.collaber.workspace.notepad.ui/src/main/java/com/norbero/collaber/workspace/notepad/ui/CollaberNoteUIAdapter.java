/*
 * Gives notes their workbench behaviour: label, parent tool, link, rename, delete, copy and paste.
 * Methods that read the note cast their argument to INote, so a non-note throws
 * ClassCastException. Delete and rename rights depend on whether the principal's contact created
 * the note.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

public class CollaberNoteUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	public boolean canBeLinked(Object element) {
		return true;
	}

	public String getLink(Object element) {
		INote note = (INote) element;
		return new StringBuilder("collaber://SPACES/")
				.append(note.getTool().getSpace().getID()).append("/TOOLS/")
				.append(note.getTool().getID()).append("/NOTES/")
				.append(note.getID()).toString();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return super.getImageDescriptor(object);
	}

	public String getLabel(Object object) {
		return ((INote) object).getName();
	}

	public Object getParent(Object object) {
		return ((INote) object).getTool();
	}

	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	public void setName(Object obj, String name) {
		INote note = (INote) obj;
		note.setName(name);
	}

	/**
	 * A note whose creator equals the principal's contact needs the delete-own permission, and any
	 * other note needs delete-others; either is checked against the tool's identity member.
	 */
	public boolean canDelete(Object obj) {
		INote note = (INote) obj;
		IContact contact = note.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return note.getTool().getPermission(
					"PERMISSION_DELETE_OWN_NOTE").check(
					note.getTool().getIdentityMember());
		}
		return note.getTool().getPermission(
				"PERMISSION_DELETE_OTHERS_NOTE").check(
				note.getTool().getIdentityMember());
	}

	public void delete(IWorkbenchSite site, Object obj) {
		INote note = (INote) obj;
		note.getTool().removeNote(note);
	}

	/**
	 * The principal is the identity member of the note's space, while permission checks use the
	 * tool's identity member.
	 */
	@Override
	public IMember getPrincipal(Object obj) {
		INote note = (INote) obj;
		return note.getTool().getSpace().getIdentityMember();
	}

	public boolean canRename(Object obj) {
		INote note = (INote) obj;
		IContact contact = note.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return note.getTool().getPermission(
					"PERMISSION_EDIT_OWN_NOTE").check(
					note.getTool().getIdentityMember());
		}
		return note.getTool().getPermission(
				"PERMISSION_EDIT_ANY_NOTE").check(
				note.getTool().getIdentityMember());
	}

	public boolean canCopy(Object obj) {
		return true;
	}

	/**
	 * Allowed only when the target is a note in a different tool from the source note; a non-note
	 * source throws ClassCastException.
	 */
	public boolean canPaste(Object src, Object dst) {
		if (!(dst instanceof INote)) {
			return false;
		}
		INotepadTool srcTool = ((INote) src).getTool();
		INote note = (INote) dst;
		if (srcTool != note.getTool()) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the destination note into the source note's tool; when src is not a note, nothing
	 * happens.
	 */
	public void paste(Object src, Object dst) {
		INotepadTool tool = null;
		if (src instanceof INote) {
			tool = ((INote) src).getTool();
		}
		if (tool != null) {
			tool.copyNote((INote) dst);
		}
	}
}
