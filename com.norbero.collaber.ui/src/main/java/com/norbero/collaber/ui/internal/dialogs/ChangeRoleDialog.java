/*
 * A JFace dialog that edits which roles one space member holds, working on a copy of the roles the
 * caller passes in. The left table lists every role of the member's space and the right table
 * mirrors selectedRoleList. ">>" appends the selected left role and "<<" removes the selected
 * right role, unless no other role would then grant the space-change permission. Clicking a left
 * role shows a description in a wrapping label under the tables. selectedRoleList changes as the
 * buttons are pressed, so callers read the public list after the dialog closes.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ChangeRoleDialog extends Dialog {

	private IMember member;
	protected IRole[] groups;
	public IRole selectedGroup;
	private Composite composite;
	private Label lbLabel3;
	private Table tableAllRoles;
	private Table tableCurrentRole;
	/**
	 * Filled by addAll in the constructor, so edits never reach the caller's prevGroups list, only
	 * the role references are shared.
	 */
	public ArrayList<IRole> selectedRoleList = new ArrayList<IRole>();

	public ChangeRoleDialog(Shell parentShell, IMember member,
			ArrayList<IRole> prevGroups) {
		super(parentShell);
		this.member = member;
		this.selectedRoleList.addAll(prevGroups);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Set the window title
		Shell shell = getShell();
		shell.setText(Messages
				.getString("ChangeRoleDialog.ChangeRoleTxt", member.getContact().getAlaise())); //$NON-NLS-1$
		// Create a Composite which is parent of dialog area
		composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		layout.marginLeft = 5;
		layout.makeColumnsEqualWidth = false;

		composite.setLayout(layout);
		composite.setLayoutData((new GridData(GridData.FILL_BOTH)));
		tableAllRoles = new Table(composite, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, true, true);
		gd.minimumHeight = 100;
		tableAllRoles.setLayoutData(gd);
		// Each TableItem carries its IRole as data, so the handlers below recover the role object
		// itself rather than matching display text.
		groups = member.getSpace().getRoles();
		for (IRole i : groups) {
			TableItem item = new TableItem(tableAllRoles, SWT.NONE);
			item.setData(i);
			item.setText(i.getDisplayName());
		}

		Composite btComposite = new Composite(composite, SWT.NONE);
		btComposite.setLayout(new GridLayout());
		Button btAdd = new Button(btComposite, SWT.PUSH);
		btAdd.setText(">>"); //$NON-NLS-1$
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addWidgetSelected();
			}
		});

		Button btRemove = new Button(btComposite, SWT.PUSH);
		btRemove.setText("<<"); //$NON-NLS-1$
		btRemove.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeWidgetSelected();
			}
		});

		tableCurrentRole = new Table(composite, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION);
		tableCurrentRole.setLayoutData(gd);
		// The right table starts in the same order as selectedRoleList, and the add and remove
		// handlers keep the two aligned item for item.
		for (IRole i : selectedRoleList) {
			TableItem item = new TableItem(tableCurrentRole, SWT.NONE);
			item.setData(i);
			item.setText(i.getDisplayName());
		}

		// Spans all three grid columns below the tables; its text is set only by updateText when a
		// left-hand role is clicked.
		lbLabel3 = new Label(composite, SWT.WRAP);
		GridData gdLabel3 = new GridData(SWT.FILL, SWT.NONE, true, false);

		gdLabel3.horizontalSpan = 3;
		lbLabel3.setLayoutData(gdLabel3);

		TableColumn col1 = new TableColumn(tableAllRoles, SWT.LEFT);
		col1.setText("Available Roles");
		col1.setWidth(100);
		TableColumn col2 = new TableColumn(tableCurrentRole, SWT.LEFT);
		col2.setText("Our Role");
		col2.setWidth(100);

		tableAllRoles.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the clicked TableItem, whose data was set to its IRole when the table
				// was filled.
				selectedGroup = (IRole) e.item.getData();
				updateText(selectedGroup);
			}
		});

		tableAllRoles.setHeaderVisible(true);
		tableCurrentRole.setHeaderVisible(true);
		return composite;
	}

	protected void removeWidgetSelected() {
		ISpace space = member.getSpace();
		TableItem[] items = tableCurrentRole.getSelection();
		// With nothing selected there is nothing to remove; the table is SWT.SINGLE, so the loop
		// sees at most one item.
		if (!(items.length > 0)) {
			return;
		}
		for (TableItem item : items) {
			IRole role = (IRole) item.getData();
			// Removal stops at the first role that is the last holder of the change permission,
			// and that role stays in both the list and the table.
			if (isLastChangePermission(space, role)) {
				MessageDialog
						.openInformation(getShell(), Messages
								.getString("ChangeRoleDialog.Error"), //$NON-NLS-1$
								Messages
										.getString("ChangeRoleDialog.WarningLastManagerPermissions")); //$NON-NLS-1$
				return;
			}
			selectedRoleList.remove(item.getData());
			tableCurrentRole.remove(tableCurrentRole.indexOf(item));
		}
	}

	/**
	 * Returns true only when no other role still grants PERMISSION_CHANGE_SPACE. The first pass
	 * checks the member's pending roles, skipping the one being removed by identity; for example,
	 * removing Participant while Manager grants the permission returns false at once. Only if that
	 * pass finds none does the second pass check the saved roles of every member of the space.
	 */
	private boolean isLastChangePermission(ISpace space, IRole role) {
		boolean isLastPermissions = true;
		IPermission changePermission = space
				.getPermission("PERMISSION_CHANGE_SPACE"); //$NON-NLS-1$
		for (IRole otherRole : selectedRoleList) {
			if ((otherRole == role)) {
				continue;
			}
			if (changePermission.check(otherRole.getName())) {
				isLastPermissions = false;
				break;
			}
		}
		if (!isLastPermissions) {
			return false;
		}
		// In this pass only the pair of this member and the role being removed is skipped; the
		// same role held by another member still counts as a holder.
		for (IMember member : space.getMembers()) {
			for (IRole otherRole : member.getRoles()) {
				if ((otherRole == role) && (this.member == member)) {
					continue;
				}
				if (changePermission.check(otherRole.getName())) {
					isLastPermissions = false;
					break;
				}
			}

		}

		return isLastPermissions;
	}

	protected void addWidgetSelected() {
		TableItem[] items = tableAllRoles.getSelection();
		if (!(items.length > 0)) {
			return;
		}
		for (TableItem item : items) {
			IRole role = (IRole) item.getData();
			// contains uses equals, so a role already in the list is skipped and never appears
			// twice in the right table.
			if (!selectedRoleList.contains(role)) {
				selectedRoleList.add(role);
				TableItem roleItem = new TableItem(tableCurrentRole, SWT.NONE);
				roleItem.setText(role.getDisplayName());
				roleItem.setData(role);
			}
		}
	}

	protected void updateText(IRole group) {
		String name = group.getName();
		// Matches on getName, not the display name; any role other than these two names gets the
		// read-only text.
		if (name.equals("ISpace.Manager")) { //$NON-NLS-1$
			lbLabel3.setText(Messages
					.getString("ChangeRoleDialog.InfoHaveAllPermissionsTxt")); //$NON-NLS-1$
		} else if (name.equals("ISpace.Participant")) { //$NON-NLS-1$
			lbLabel3.setText(Messages
					.getString("ChangeRoleDialog.InfoCanInviteMembersTxt")); //$NON-NLS-1$
		} else {
			lbLabel3.setText(Messages
					.getString("ChangeRoleDialog.InfoResctrictedToReadOnlyTxt")); //$NON-NLS-1$
		}
		// The wrapped label's height depends on its new text, so the layout is recomputed to fit
		// it.
		composite.layout();
	}
}
