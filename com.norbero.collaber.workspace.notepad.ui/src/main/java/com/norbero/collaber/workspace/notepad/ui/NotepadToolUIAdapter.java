package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class NotepadToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		return "collaber://SPACES/" + tool.getSpace().getID()
				+ "/TOOLS/" + tool.getID();
	}

	@Override
	public Object getParent(Object element) {
		return ((INotepadTool) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((INotepadTool) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((INotepadTool) element).getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return NotepadUIImages.NOTEPAD_TOOL;
	}

	@Override
	public boolean canRename(Object obj) {
		INotepadTool notepadTool = (INotepadTool) obj;

		// Rename is allowed only when the tool's modify permission accepts the tool's own identity
		// member.
		if (notepadTool.getPermission("PERMISSION_MODIFY_TOOL").check(
				notepadTool.getIdentityMember())) {
			return true;
		}
		return false;
	}

	@Override
	public IMember getPrincipal(Object obj) {
		INotepadTool notepadTool = (INotepadTool) obj;
		// The principal is the enclosing space's identity member, not the tool's.
		return notepadTool.getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		INotepadTool notepadTool = (INotepadTool) obj;
		notepadTool.setName(name);
	}

	@Override
	public void open(IWorkbenchPart part, Object element) {
		IEditorInput input = new NotepadEditorInput(((INotepadTool) element));
		if (input != null) {
			try {
				// Opens, or brings forward, the editor registered under this ID for the tool; a
				// PartInitException is only printed, so the caller gets no signal of failure.
				part.getSite().getPage()
						.openEditor(input, "com.norbero.collaber.workspace.notepadeditor");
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
	public void doDropFiles(Object target, DropTargetEvent event,
			String[] dropFiles) {
	}

	@Override
	public void validateDropFiles(Object target, DropTargetEvent event) {
		// Any drop over a notepad tool is reported as a copy, whatever operation the user asked
		// for.
		event.detail = DND.DROP_COPY;
	}

	@Override
	public boolean canDelete(Object obj) {
		INotepadTool notepadTool = (INotepadTool) obj;

		// Delete permission is looked up on the enclosing space and checked against the space's
		// identity member.
		if (notepadTool.getSpace().getPermission("PERMISSION_DELETE_TOOL")
				.check(notepadTool.getSpace().getIdentityMember())) {
			return true;
		}
		return false;
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput editorInput = new NotepadEditorInput(((INotepadTool) obj));
		// The editor is found through an equivalent input and closed with saving requested, so
		// pending edits are saved before the tool is removed from its space.
		IEditorPart editor = site.getPage().findEditor(editorInput);
		site.getPage().closeEditor(editor, true);
		INotepadTool notepadTool = (INotepadTool) obj;
		notepadTool.getSpace().deleteTool(notepadTool);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		INotepadTool notepadTool = (INotepadTool) src;
		// Paste is accepted only onto a note that belongs to a different tool; a note of this same
		// tool, or any target that is not a note, gives false.
		if (dst instanceof INote) {
			INote note = (INote) dst;
			if (note.getTool() != notepadTool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		INotepadTool notepadTool = (INotepadTool) src;
		if (dst instanceof INote) {
			INote note = (INote) dst;
			if (note.getTool() != notepadTool) {
				// Repeats the canPaste test, so a direct call with an unsuitable target does
				// nothing.
				notepadTool.copyNote(note);
			}
		}
	}
}
