/*
 * Dialog that adds a role to a collaber space under a parent picked from a role tree, with a name,
 * description, display name and a role to copy permissions from. createDialogArea builds the tree
 * and fields and fillControls fills the copy-from list. On OK, okPressed and verifyDetails check
 * the input before space.addRole runs, and the dialog closes only when that succeeds.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IRole;
import com.norbero.collaber.ext.ICollaberSpace;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;

public class AddRoleDialog extends Dialog {
	private TreeViewer viewer;
	private Combo cmbCopy;
	private Text tbName;
	private Text tbDisplayName;
	private Text tbDescription;
	/**
	 * Its roles feed the tree, the copy-from list and the uniqueness checks, and it receives the
	 * new role.
	 */
	private ICollaberSpace space;

	/**
	 * New role dialog
	 * 
	 * @param parentShell
	 * @param space
	 */
	public AddRoleDialog(Shell parentShell, ICollaberSpace space) {
		super(parentShell);
		this.space = space;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Shell shell = getShell();
		shell.setText(Messages.getString("AddRoleDialog.AddRole"));
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		final Label lbTitle = new Label(composite, SWT.WRAP);
		lbTitle.setLayoutData(new GridData(SWT.FILL, 0, true,
		                false, 2, 1));
		lbTitle.setText(Messages.getString("AddRoleDialog.TitleSelectParent"));
		
		viewer = new TreeViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		// The text fields are enabled only while some role is selected in the tree; before the
		// first selection event they keep their default enabled state.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection().isEmpty()) {
					enableWidgets(false);
				} else {
					enableWidgets(true);
				}
				
			}
				});
		
		TreeColumn tcName = new TreeColumn(viewer.getTree(), SWT.NONE);
		tcName.setText(Messages.getString("AddRoleDialog.Roles"));//$NON-NLS-1$
		tcName.setWidth(200);
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new RoleContentProvider());		
		viewer.setLabelProvider(new RoleListLabelProvider());		
		// The space itself is the tree input and is handed to RoleContentProvider.
		viewer.setInput(space);
		GridData viewerData = new GridData(SWT.FILL, SWT.FILL, true, true, 2,
				1);
		viewerData.minimumHeight = 200;
		viewer.getControl().setLayoutData(viewerData);
		viewer.expandAll();
	
	
		
		Label lbName = new Label(composite, SWT.NONE);
		lbName.setText(Messages.getString("AddRoleDialog.Name"));
		tbName = new Text(composite, SWT.BORDER);
		tbName.setLayoutData(new GridData(SWT.FILL, 0,
		                true, false));
		Label lbDescription = new Label(composite, SWT.NONE);
		lbDescription.setText(Messages.getString("AddRoleDialog.Description"));
		tbDescription = new Text(composite, SWT.BORDER);
		tbDescription.setLayoutData(new GridData(SWT.FILL,
		                0, true, false));
		
		Label lbDisplayName = new Label(composite, SWT.NONE);
		lbDisplayName.setText(Messages.getString("AddRoleDialog.DisplayName"));
		tbDisplayName = new Text(composite, SWT.BORDER);
		tbDisplayName.setLayoutData(new GridData(SWT.FILL,
		                0, true, false));
		
		Label lbCopyFrom = new Label(composite, SWT.NONE);
		lbCopyFrom.setText(Messages.getString("AddRoleDialog.LabelCopyPermissions"));
		cmbCopy = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		fillControls();
		return composite;
	}

	/**
	 * Lists the display names of all non-null roles in space order and preselects the role named
	 * ISpace.Participant by its display name, so indexOf picks the first entry with that display
	 * name if two roles share it.
	 */
	private void fillControls() {
		cmbCopy.removeAll();
			for (IRole role : space.getRoles()) {
				if (role == null) {
					continue;
				}
				cmbCopy.add(role.getDisplayName());
				if (role.getName().equals("ISpace.Participant")) {
					cmbCopy.select(cmbCopy.indexOf(role.getDisplayName()));
				}
			}
		
	}

	private void enableWidgets(boolean b) {
			tbName.setEnabled(b);
			tbDisplayName.setEnabled(b);
			tbDescription.setEnabled(b);
	}

	/**
	 * Linear search returning the first role whose display name equals s, or null when none
	 * matches.
	 */
	private IRole getRoleByDisplayName(String s) {
		
			for (IRole role : space.getRoles()) {
				if (role.getDisplayName().equals(s)) {
					return role;
				}
			}
		return null;
	}

	@Override
	protected void okPressed() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// An empty selection shows an error and leaves the dialog open.
		if (selection.size() == 0) {
			MessageDialog.openError(getShell(),
			                Messages.getString("AddRoleDialog.Error"), Messages.getString("AddRoleDialog.ErrorSelectRootElement"));
			return;
		}
		
		// The tree allows multiple selection, but only the first selected role becomes the parent.
		IRole parent = (IRole) selection.getFirstElement();
		String name = tbName.getText().trim();
		String description = tbDescription.getText().trim();
		String displayName = tbDisplayName.getText().trim();
		// An empty string means every check passed; any other value is the message to show, and
		// the dialog stays open.
		String error = verifyDetails();
		if (!error.equals("")) {
			MessageDialog.openError(getShell(), Messages.getString("AddRoleDialog.Error"), error);
			return;
		}

		// Combo entries are display names, so the permission source is found by matching the
		// selected text back to a role.
		IRole copyPermissionsFrm = getRoleByDisplayName(cmbCopy.getText().trim());

		space.addRole(parent, copyPermissionsFrm, name, description, displayName);
		MessageDialog.openInformation(getShell(), Messages.getString("AddRoleDialog.MessageTitleRoleCreated"),
		                Messages.getString("AddRoleDialog.Role") + name + Messages.getString("AddRoleDialog.CreatedSuccessFully"));
		super.okPressed();
	}

	/**
	 * Returns the message of the first failing check in this order: empty name, empty description,
	 * empty display name, a name or display name already used by a role, no copy role chosen;
	 * otherwise the empty string. Fields are compared trimmed, so "  admin " clashes with an
	 * existing "admin".
	 */
	private String verifyDetails() {
		String name = tbName.getText().trim();
		if (name.equals("")) {
			return Messages.getString("AddRoleDialog.ErrorNameFieldEmpty");
		}
		if (tbDescription.getText().trim().equals("")) {
			return Messages.getString("AddRoleDialog.ErrorDescriptionEmpty");
		}
		
		if (tbDisplayName.getText().trim().equals("")) {
			return Messages.getString("AddRoleDialog.ErrorDisplayNameEmpty");
		}

		// For each role the name is tested before the display name, so a role matching both
		// reports the name clash.
		for (IRole role : space.getRoles()) {
			if (role.getName().equals(name)) {
				return Messages.getString("AddRoleDialog.ErrorNameAlreadyExists");
			} else if (role.getDisplayName().equals(tbDisplayName.getText().trim())) {
				return Messages.getString("AddRoleDialog.ErrorDisplayNameExists");
			}
		}

		if (cmbCopy.getText().trim().equals("")) {
			return Messages.getString("AddRoleDialog.MessageSelectCopyRole");
		}

		return "";
	}
}
