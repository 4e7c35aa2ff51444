/*
 * Property page that shows each member of the space it is opened on with that member's roles, and
 * stages role edits before writing them back. createContents copies every member's current roles
 * into map and builds a two-column table whose rows carry their member as data. Selecting a row
 * records selectedMember and enables the change button if the page's own identity member passes
 * the PERMISSION_CHANGE_SPACE check. An OK from the change dialog replaces that member's staged
 * list and redraws the row. Members change only when applyChanges runs from performOk,
 * performApply or okToLeave.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ui.internal.dialogs.ChangeRoleDialog;

import java.util.ArrayList;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class SpaceRolesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	private ICollaberSpace space;
	private Button btChange;
	protected IMember selectedMember;
	/**
	 * Staged role list per member, filled in createContents and replaced per member by the change
	 * dialog; applyChanges and revertChanges look members up again as keys, so HashMap equality of
	 * IMember objects across getMembers() calls decides which lists are found.
	 */
	private HashMap<IMember, ArrayList<IRole>> map = new HashMap<IMember, ArrayList<IRole>>();
	private Button btRemoveRole;
	private Button btAddRole;
	private Table table;
	/**
	 * One list instance handed to every RemoveRoleDialog this page opens, so it persists between
	 * openings of that dialog.
	 */
	private ArrayList<IRole> removedList = new ArrayList<IRole>();
	/**
	 * Set when any of the add, delete or change dialogs returns OK, and cleared only by
	 * revertChanges; okToLeave prompts while it is true.
	 */
	private boolean isDirty = false;

	@Override
	protected Control createContents(Composite parent) {
		// Unchecked cast: the page must only be contributed on elements that are ICollaberSpace,
		// otherwise a ClassCastException is thrown here.
		space = (ICollaberSpace) getElement();
		IMember[] members = space.getMembers();
		// Roles are copied into fresh lists so that editing the staged lists never alters what the
		// members return from getRoles().
		for (IMember member : members) {
			ArrayList<IRole> list = new ArrayList<IRole>();
			IRole[] roles = member.getRoles();
			for (IRole role : roles) {
				list.add(role);
			}
			map.put(member, list);
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		Label lbDesc = new Label(composite, SWT.WRAP);
		lbDesc.setText(Messages.getString("SpaceRolesPropertyPage.MemberRoleDesc")); //$NON-NLS-1$
		lbDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label lbHeadding = new Label(composite, SWT.NONE);
		lbHeadding.setText(Messages.getString("SpaceRolesPropertyPage.MemberChangeLbl")); //$NON-NLS-1$
		lbHeadding.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, true, true);
		gd.minimumHeight = 100;
		table.setLayoutData(gd);
		String[] columnNames = { Messages.getString("SpaceRolesPropertyPage.ColumnNameLbl"), //$NON-NLS-1$
				Messages.getString("SpaceRolesPropertyPage.ColumnRoleLbl") }; //$NON-NLS-1$
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		col1.setText(columnNames[0]);
		col1.setWidth(100);
		TableColumn col2 = new TableColumn(table, SWT.LEFT);
		col2.setText(columnNames[1]);
		col2.setWidth(200);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Rows come from a second getMembers() call, and each row's member is the object later
		// used as a key into map.
		for (IMember member : space.getMembers()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, member.getName());
			IRole[] roles = member.getRoles();
			StringBuffer buff = new StringBuffer();
			for (IRole role : roles) {
				buff.append(role.getDisplayName());
				buff.append(",");
			}
			// Every name gets a trailing comma, so the last character is dropped: roles Admin and
			// Editor give "Admin,Editor," and then "Admin,Editor"; a member with no roles gets "".
			item.setText(1, buff.length() > 0 ? buff.substring(0, buff.length() - 1) : "");
			// The member stored here is read back by the table selection listener and by
			// revertChanges.
			item.setData(member);
		}

		Composite btComposite = new Composite(composite, SWT.NONE);
		btComposite.setLayout(new GridLayout());

		btAddRole = new Button(btComposite, SWT.NONE);
		btAddRole.setText("Add New Role");
		btAddRole.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		btAddRole.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addWidgetSelected();
			}
		});

		btRemoveRole = new Button(btComposite, SWT.NONE);
		btRemoveRole.setText("Delete Role");
		btRemoveRole.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		btRemoveRole.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeWidgetSelected();
			}
		});
		// Must run after both add and delete buttons exist, because it enables or disables both.
		updateRoleButtons();

		btChange = new Button(btComposite, SWT.NONE);
		btChange.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		btChange.setText(Messages.getString("SpaceRolesPropertyPage.ChangeRoleBtn")); //$NON-NLS-1$
		// Stays disabled until a row is selected, because buttonChangedClicked needs
		// selectedMember and a table selection.
		btChange.setEnabled(false);
		btChange.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonChangedClicked();
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the selected TableItem, whose data is the member stored when the row
				// was built.
				updateButton((IMember) e.item.getData());
			}
		});
		return composite;
	}

	/**
	 * Only the dirty flag is tracked here; the dialog itself works on the space and the shared
	 * removedList.
	 */
	protected void removeWidgetSelected() {
		RemoveRoleDialog dialog = new RemoveRoleDialog(getShell(), space, removedList);
		dialog.setBlockOnOpen(true);
		int open = dialog.open();
		if (open == Dialog.OK) {
			isDirty = true;
		}
	}

	protected void addWidgetSelected() {
		AddRoleDialog dialog = new AddRoleDialog(getShell(), space);
		dialog.setBlockOnOpen(true);
		int open = dialog.open();
		if (open == Dialog.OK) {
			isDirty = true;
		}
	}

	/**
	 * Two passes per member: every staged role is added, then every role the member now reports
	 * that is not staged is deleted. Example: staged {A, B} and member holding {B, C} gives
	 * addRole(A) and addRole(B), then deleteRole(C).
	 */
	private void applyChanges() {
		for (IMember member : space.getMembers()) {
			ArrayList<IRole> selectedRoles = map.get(member);
			for (IRole role : selectedRoles) {
				member.addRole(role);
			}
			
			// Roles are read again after the adds, so the delete pass compares against the
			// member's state after the adds.
			IRole[] roles = member.getRoles();
			for (IRole role : roles) {
				if (!selectedRoles.contains(role)) {
					member.deleteRole(role);
				}
			}
		}

	}

	protected void buttonChangedClicked() {
		// The row to redraw comes from the table's current selection, while the member comes from
		// selectedMember, which the selection listener set.
		TableItem selectedItem = table.getItem(table.getSelectionIndex());
		ArrayList<IRole> prevGroups = map.get(selectedMember);
		ChangeRoleDialog dialog = new ChangeRoleDialog(getShell(), selectedMember, prevGroups);
		dialog.setBlockOnOpen(true);
		int open = dialog.open();
		if (open == Dialog.OK) {
			isDirty = true;
			// The dialog's list replaces the staged list as a whole rather than being merged into
			// it.
			ArrayList<IRole> selectedList = dialog.selectedRoleList;
			map.put(selectedMember, selectedList);
			StringBuffer buff = new StringBuffer();
			for (IRole role : selectedList) {
				buff.append(role.getDisplayName());
				buff.append(",");
			}
			selectedItem.setText(1, buff.length() > 0 ? buff.substring(0, buff.length() - 1) : "");
		}

		// Add and delete enablement is recomputed whether the dialog was confirmed or cancelled.
		updateRoleButtons();
	}

	private void updateRoleButtons() {
		IMember ourself = space.getIdentityMember();
		// The permission is checked against the identity member of this space, not against the
		// member shown in the table.
		boolean allowed = space.getPermission("PERMISSION_CHANGE_SPACE").check(ourself);
		btAddRole.setEnabled(allowed);
		btRemoveRole.setEnabled(allowed);
	}

	protected void updateButton(IMember member) {
		this.selectedMember = member;
		IMember ourself = space.getIdentityMember();
		boolean allowed = space.getPermission("PERMISSION_CHANGE_SPACE").check(ourself);
		btChange.setEnabled(allowed);
	}

	/**
	 * Resets the staged map and the role column to the members' current roles.
	 */
	private void revertChanges() {
		for (TableItem item : table.getItems()) {
			IMember member = (IMember) item.getData();
			ArrayList<IRole> list = new ArrayList<IRole>();
			StringBuffer buff = new StringBuffer();
			for (IRole role : member.getRoles()) {
				list.add(role);
				buff.append(role.getDisplayName());
				buff.append(",");
			}
			map.put(member, list);
			item.setText(1, buff.length() > 0 ? buff.substring(0, buff.length() - 1) : "");
		}
		// Clearing the flag stops okToLeave from prompting again until another dialog returns OK.
		isDirty = false;
	}

	@Override
	public boolean performOk() {
		applyChanges();
		return true;
	}

	@Override
	protected void performApply() {
		// Staged roles are written to the members before the superclass apply handling runs.
		applyChanges();
		super.performApply();
	}

	@Override
	public boolean okToLeave() {
		// Confirm writes the staged roles; declining runs performCancel and then restores map and
		// the role column from the members, so the staged edits are dropped in either case before
		// the superclass decides.
		if (isDirty) {
			boolean openConfirm = MessageDialog.openConfirm(getShell(), Messages.getString("SpaceRolesPropertyPage.Savechanges"),
					Messages.getString("SpaceRolesPropertyPage.WarningUncommitedchanges"));

			if (openConfirm) {
				performApply();
			} else {
				performCancel();
				revertChanges();
			}

		}
		return super.okToLeave();
	}
}
