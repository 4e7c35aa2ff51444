/*
 * Lets the user pick custom roles to remove from a collaboration space, and applies the removals
 * only when OK is pressed. The nested content provider builds a parent-to-children map of the
 * space's roles when the tree gets its input, and it hides any role it has been told was deleted.
 * Pressing Remove checks the first selected role against the predefined names, against children
 * not yet marked for removal and against member assignments. A role that passes is appended to the
 * shared removal list and hidden from the tree. okPressed then deletes every listed role from the
 * space in list order.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ICollaberSpace;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

public class RemoveRoleDialog extends Dialog {

	private ICollaberSpace space;
	private TreeViewer viewer;
	private Button btRemove;
	/**
	 * Holds the roles marked for removal; the constructor replaces it with the caller's list, so
	 * the caller and okPressed work on the same list object.
	 */
	public ArrayList<IRole> removedList = new ArrayList<IRole>();
	private RoleContentProvider contentProvider;

	/**
	 * Same tree logic as the standalone RoleContentProvider, plus a deleted list that filters both
	 * the root roles and each child list.
	 */
	class RoleContentProvider implements ITreeContentProvider {

		private Viewer viewer;
		private ISpace space;
		private HashMap<IRole, ArrayList<IRole>> map = new HashMap<IRole, ArrayList<IRole>>();
		/**
		 * Roles hidden from the tree; it is filled only through roleDeleted.
		 */
		private ArrayList<IRole> deletedList = new ArrayList<IRole>();

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement != null) {
				IRole parentRole = (IRole) parentElement;
				if (map.containsKey(parentRole)) {
					ArrayList<IRole> children = map.get(parentRole);
					// Deleted roles are removed from the cached map list itself, not from a copy,
					// so they stay out of it on later calls.
					for (IRole role : deletedList) {
						children.remove(role);
					}
					return children.toArray();
				}
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			IRole role = (IRole) element;
			if (role != null) {
				return role.getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			IRole role = (IRole) element;
			if (map.containsKey(role)) {
				if (map.get(role).size() > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public Object[] getElements(Object inputElement) {
			ArrayList<IRole> rootElements = new ArrayList<IRole>();
			// Roots are roles without a parent; a role with a parent set is reached only through
			// getChildren of that parent.
			for (IRole role : space.getRoles()) {
				if (role.getParent() == null && !deletedList.contains(role)) {
					rootElements.add(role);
				}
			}
			return rootElements.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			this.viewer = viewer;
			if (oldInput != null) {
				this.space = (ISpace) oldInput;
			}
			if (newInput != null) {
				this.space = (ISpace) newInput;
			}
			// Create Map
			for (IRole role : space.getRoles()) {
				IRole parent = role.getParent();
				if (parent != null && role != parent) {
					ArrayList<IRole> list = map.get(parent);
					if (list == null) {
						list = new ArrayList<IRole>();
					}
					if (!list.contains(role)) {
						list.add(role);
					}
					map.put(parent, list);
				}
			}
		}

		/**
		 * Refreshing makes the viewer call getElements and getChildren again, and both now leave
		 * this role out; the viewer field is set by inputChanged, so setInput must have run first.
		 */
		public void roleDeleted(IRole role) {
			deletedList.add(role);
			viewer.refresh();
		}
	}

	protected RemoveRoleDialog(Shell parentShell, ICollaberSpace space,
			ArrayList<IRole> removedList) {
		super(parentShell);
		this.space = space;
		this.removedList = removedList;
	}

	protected Control createDialogArea(Composite parent) {
		Shell shell = getShell();
		shell.setText(Messages.getString("RemoveRoleDialog.DeleteRole"));
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		viewer = new TreeViewer(composite, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection().isEmpty()) {
					btRemove.setEnabled(false);
				} else {
					btRemove.setEnabled(true);
				}
			}
		});
		TreeColumn tcName = new TreeColumn(viewer.getTree(), SWT.NONE);
		tcName.setText(Messages.getString("RemoveRoleDialog.Roles"));
		tcName.setWidth(200);

		viewer.getTree().setHeaderVisible(true);
		contentProvider = new RoleContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new RoleListLabelProvider());
		// setInput calls inputChanged on the provider, which builds the role map before expandAll
		// opens every level.
		viewer.setInput(space);
		GridData viewerData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		viewerData.minimumHeight = 200;
		viewer.getControl().setLayoutData(viewerData);
		viewer.expandAll();
		btRemove = new Button(composite, SWT.PUSH);
		btRemove.setText(Messages.getString("RemoveRoleDialog.Remove"));
		btRemove.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
				false, 2, 1));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeButtonSelected();
			}
		});
		return composite;
	}

	protected void removeButtonSelected() {
		// Only the first selected element is checked and removed, even though the tree allows
		// several selections.
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		IRole role = (IRole) selection.getFirstElement();
		if (role == null) {
			return;
		}
		// Predefined roles are recognised by their internal names, not their display names.
		if (role.getName().equals("ISpace.Manager")
				|| role.getName().equals("ISpace.Participant")
				|| role.getName().equals("ISpace.Guest")) {
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("RemoveRoleDialog.Error"),
							"Predefined roles cannot be deleted.only custom roles can be deleted.");
			return;
		} else {
			// A role with a child still in the space can only be removed once that child is
			// already in removedList, so a hierarchy goes from the leaves up; for example,
			// removing parent P before child C fails, while removing C and then P succeeds.
			for (IRole each : space.getRoles()) {
				if (each == role) {
					continue;
				}
				IRole parent = each.getParent();
				if (parent != null && parent == role) {
					if (!removedList.contains(each)) {
						MessageDialog
								.openError(
										getShell(),
										Messages.getString("RemoveRoleDialog.Error"),
										Messages.getString("RemoveRoleDialog.ErrorDeleteRole"));
						return;
					}
				}
			}
			// A role held by any member of the space cannot be removed.
			for (IMember member : space.getMembers()) {
				for (IRole each : member.getRoles()) {
					if (each == role) {
						MessageDialog
								.openError(
										getShell(),
										Messages.getString("RemoveRoleDialog.Error"),
										Messages.getString("RemoveRoleDialog.ErrorRoleAssigned"));
						return;
					}
				}
			}
			// Nothing is deleted yet; the role is only recorded and hidden until OK is pressed.
			removedList.add(role);
			contentProvider.roleDeleted(role);
		}
	}

	@Override
	protected void okPressed() {
		// Deletion happens here, before the dialog closes; Cancel never reaches this method, so
		// the space keeps its roles.
		for (IRole role : removedList) {
			space.deleteRole(role);
		}
		super.okPressed();
	}

}
