/*
 * Enables table editing only when the selected table's permission rules allow it, and forwards
 * running to the editor. canEdit reads the editor, so setEditor must be called before the first
 * selection event arrives.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.database.ITable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class EditTableAction extends SelectionProviderAction {

	private static final String EDIT_TABLE = "com.norbero.collaber.workspace.database.ui.editTable";
	private DatabaseToolEditor activeEditor;

	protected EditTableAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(EDIT_TABLE);
	}

	public void setEditor(DatabaseToolEditor editor) {
		activeEditor = editor;
	}

	@Override
	public void run() {
		try {
			activeEditor.editTable();
		} catch (Exception e) {
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		setEnabled(canEdit(obj));
	}

	/**
	 * A creator equal to the space's identity contact picks PERMISSION_EDIT_OWN_TABLE, otherwise
	 * PERMISSION_EDIT_ANY_TABLE, each checked for the tool's identity member.
	 */
	boolean canEdit(Object obj) {
		if (obj != null) {
			ITable table = (ITable) obj;
			IContact contact = table.getCreator();
			IMember member = activeEditor.getSpace().getIdentityMember();
			if (contact.equals(member.getSpace().getIdentityContact())) {
				return table.getTool().getPermission("PERMISSION_EDIT_OWN_TABLE")
						.check(table.getTool().getIdentityMember());
			}
			return table
					.getTool()
					.getPermission("PERMISSION_EDIT_ANY_TABLE")
					.check(table.getTool().getIdentityMember());
		}
		return false;
	}
}
