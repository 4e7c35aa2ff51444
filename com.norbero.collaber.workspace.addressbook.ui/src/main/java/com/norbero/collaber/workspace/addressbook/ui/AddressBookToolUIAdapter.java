/*
 * Implements the Collaber UI callbacks for address book tools. These cover label, link and parent
 * for navigation, permission checks for rename and delete, opening the editor, and copying an
 * address from another tool. Every method casts its object to ITool or IAddressBookTool, so
 * callers must pass a tool.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;

/**
 * Responsible to manipulate AddressBook Tool
 * 
 * 
 */
public class AddressBookToolUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITool tool = ((ITool) element);
		return "collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/"
				+ tool.getID();
	}

	@Override
	public Object getParent(Object element) {
		return ((IAddressBookTool) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IAddressBookTool) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((IAddressBookTool) element).getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return AddressBookUIImages.ADDRESSBOOK_TOOL;
	}

	@Override
	public boolean canRename(Object obj) {
		IAddressBookTool tool = (IAddressBookTool) obj;
		// Renaming checks the tool's own modify permission for the current member. Deletion, in
		// canDelete, checks the space's delete permission instead.
		return tool.getPermission("PERMISSION_MODIFY_TOOL").check(
				tool.getIdentityMember());
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IAddressBookTool tool = (IAddressBookTool) obj;
		// The principal is the current identity's member in the tool's space.
		return tool.getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		IAddressBookTool tool = (IAddressBookTool) obj;
		tool.setName(name);
	}

	@Override
	public void open(IWorkbenchPart part, Object element) {
		// The editor id must match AddressBookEditorInput.getEditorID. The workbench reuses an
		// already open editor whose input is equal, meaning one for the same tool.
		IEditorInput input = new AddressBookEditorInput(
				(IAddressBookTool) element);
		if (input != null) {
			try {
				part.getSite()
						.getPage()
						.openEditor(input,
								"com.norbero.collaber.workspace.addressbookeditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doDropFiles(Object target, DropTargetEvent event,
			String[] selection) {

	}

	@Override
	public void validateDropFiles(Object target, DropTargetEvent event) {
		// Every drop over a tool is reported as a copy.
		event.detail = DND.DROP_COPY;
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public boolean canDelete(Object obj) {
		IAddressBookTool tool = (IAddressBookTool) obj;
		return tool.getSpace()
				.getPermission("PERMISSION_DELETE_TOOL")
				.check(tool.getIdentityMember());
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IEditorInput input = new AddressBookEditorInput(
				(IAddressBookTool) obj);
		// Finds the open editor because AddressBookEditorInput.equals compares the wrapped tool.
		// Passing true to closeEditor lets the page save unsaved changes before closing, and the
		// editor is closed before the tool is deleted.
		IEditorPart part = site.getPage().findEditor(input);
		site.getPage().closeEditor(part, true);
		IAddressBookTool tool = (IAddressBookTool) obj;
		tool.getSpace().deleteTool(tool);
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IAddressBookTool tool = (IAddressBookTool) src;
		// Here src is the tool and dst the address. Paste is allowed only when that address
		// belongs to a different tool.
		if (dst instanceof IAddress) {
			IAddress address = ((IAddress) dst);
			if (address.getTool() != tool) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IAddressBookTool tool = (IAddressBookTool) src;
		if (dst instanceof IAddress) {
			IAddress address = ((IAddress) dst);
			if (address.getTool() != tool) {
				// Repeats the check from canPaste, so an address already in this tool is never
				// copied into it.
				tool.copyAddress(address);
			}
		}

	}
}
