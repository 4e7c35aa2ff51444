/*
 * Enables table deletion only when the selected table's permission rules allow it, and forwards
 * running to the editor. selectionChanged calls canDelete, which reads the editor, so setEditor
 * has to come before the first selection event.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.database.ITable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteTableAction extends SelectionProviderAction {

	private DatabaseToolEditor activeEditor;
	private static final String DELETE_TABLE = "com.norbero.collaber.workspace.database.ui.deleteTable";

	protected DeleteTableAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(DELETE_TABLE);
	}

	public void setEditor(DatabaseToolEditor editor) {
		activeEditor = editor;
	}

	@Override
	public void run() {
		try {
			activeEditor.deleteTable();
		} catch (Exception e) {
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		setEnabled(canDelete(obj));
	}

	/**
	 * A creator equal to the space's identity contact picks PERMISSION_DELETE_OWN_TABLE, otherwise
	 * PERMISSION_DELETE_ANY_TABLE, each checked for the tool's identity member.
	 */
	boolean canDelete(Object obj) {
		if (obj != null) {
			ITable table = (ITable) obj;
			IContact contact = table.getCreator();
			IMember member = activeEditor.getSpace().getIdentityMember();
			if (contact.equals(member.getSpace().getIdentityContact())) {
				return table.getTool().getPermission("PERMISSION_DELETE_OWN_TABLE")
						.check(table.getTool().getIdentityMember());
			}
			return table
					.getTool()
					.getPermission("PERMISSION_DELETE_ANY_TABLE")
					.check(table.getTool().getIdentityMember());
		}
		return false;
	}

}
