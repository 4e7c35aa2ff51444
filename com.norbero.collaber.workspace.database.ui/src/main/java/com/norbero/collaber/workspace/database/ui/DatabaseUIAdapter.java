/*
 * Adapts database tables to the workbench's generic UI operations: each method casts its argument
 * to ITable and answers requests to link, rename, delete, copy or paste it. The permission checks
 * first compare the table's creator with the contact of the space's identity member. A match
 * selects the own-table permission and anything else the any-table permission, which is then
 * checked against the table tool's identity member.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;

import org.eclipse.ui.IWorkbenchSite;

public class DatabaseUIAdapter extends AbstractUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITable table = (ITable) element;
		return "collaber://SPACES/" + table.getTool().getSpace().getID()
				+ "/TOOLS/" + table.getTool().getID() + "/TABLES/"
				+ table.getID();
	}

	@Override
	public boolean canDelete(Object obj) {
		ITable table = (ITable) obj;
		IContact contact = table.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return table.getTool().getPermission("PERMISSION_DELETE_OWN_TABLE")
					.check(table.getTool().getIdentityMember());
		}
		return table
				.getTool()
				.getPermission("PERMISSION_DELETE_ANY_TABLE")
				.check(table.getTool().getIdentityMember());
	}

	@Override
	public boolean canRename(Object obj) {
		ITable table = (ITable) obj;
		IContact contact = table.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return table.getTool().getPermission("PERMISSION_EDIT_OWN_TABLE")
					.check(table.getTool().getIdentityMember());
		}
		return table.getTool().getPermission("PERMISSION_EDIT_ANY_TABLE")
				.check(table.getTool().getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		ITable table = (ITable) obj;
		if (table != null) {
			table.getTool().deleteTable(table);
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		ITable table = (ITable) obj;
		return table.getTool().getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		ITable table = (ITable) obj;
		table.setName(name);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IDatabaseTool tool = ((ITable) src).getTool();
		if (dst instanceof ITable && ((ITable) dst).getTool() != tool) {
			return true;
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {

		IDatabaseTool tool = null;
		if (src instanceof ITable) {
			tool = ((ITable) src).getTool();
		}
		if (tool != null) {
			tool.copyTable((ITable) dst);
		}
	}

}
