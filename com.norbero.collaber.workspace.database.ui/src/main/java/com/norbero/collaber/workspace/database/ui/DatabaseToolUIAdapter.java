/*
 * Workbench UI adapter for a database tool. It gives views the tool's label, icon, parent space
 * and link, and handles open, rename, delete, copy and paste. Methods that inspect the object cast
 * it to a tool, so only tools may be passed in, as DatabaseAdaptorFactory arranges. Delete
 * permission is checked on the tool's space and rename permission on the tool itself.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

public class DatabaseToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = (ITool) element;
		// Places the space id and then the tool id under fixed SPACES and TOOLS segments, so space
		// s1 and tool t9 end in SPACES/s1/TOOLS/t9.
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return DatabaseUIImages.DATABASE_TOOL;
	}

	@Override
	public boolean canDelete(Object obj) {
		IDatabaseTool tool = (IDatabaseTool) obj;
		// Deletion needs PERMISSION_DELETE_TOOL on the containing space, checked for the current
		// identity's member in that space.
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getSpace().getIdentityMember());
	}

	@Override
	public boolean canRename(Object obj) {
		IDatabaseTool tool = (IDatabaseTool) obj;
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		// Any editor open on this tool is closed first, saving its contents if needed, and only
		// then is the tool removed from its space.
		IEditorInput input = new DatabaseEditorInput((IDatabaseTool) obj);
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		IDatabaseTool tool = (IDatabaseTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IDatabaseTool tool = (IDatabaseTool) obj;
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		IEditorInput input = new DatabaseEditorInput((IDatabaseTool) obj);
		if (input != null) {
			try {
				// On PartInitException the stack trace is printed and no editor opens.
				part.getSite().getPage()
						.openEditor(input, "com.norbero.collaber.workspace.databaseeditor");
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
	public void setName(Object obj, String name) {
		IDatabaseTool tool = (IDatabaseTool) obj;
		tool.setName(name);
	}

	@Override
	public Object getParent(Object object) {
		return ((IDatabaseTool) object).getSpace();
	}

	@Override
	public String getLabel(Object object) {
		return ((IDatabaseTool) object).getName();
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IDatabaseTool tool = ((IDatabaseTool) src);
		if (dst instanceof ITable) {
			ITable table = (ITable) dst;
			if (table.getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IDatabaseTool tool = ((IDatabaseTool) src);
		if (dst instanceof ITable) {
			ITable table = (ITable) dst;
			if (table.getTool() != tool) {
				tool.copyTable(table);
			}
		}
	}
}
