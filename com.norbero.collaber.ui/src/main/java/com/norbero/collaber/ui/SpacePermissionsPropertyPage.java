/*
 * Property page that shows, for one role at a time, which permissions of the selected restricted
 * object that role holds, and writes check changes back. The combo lists the roles of the
 * enclosing space by display name; choosing one maps the name back to a role and ticks each
 * permission row that the role passes. Checkbox toggles set a dirty flag, which okToLeave uses to
 * offer saving, and Apply or OK write every row for the role last loaded. The page listens to the
 * space's role changes from createContents until dispose, rebuilding the combo when roles are
 * added or removed.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ext.IRoleListener;
import com.norbero.collaber.ui.internal.util.Util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class SpacePermissionsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage, IRoleListener {

	private IRestrictedObject obj;
	private Table table;
	private ISpace space;
	/**
	 * Internal name of the role whose permissions the table currently shows; Apply and OK write to
	 * this role.
	 */
	private String selectedRole;
	private Combo roleCombo;
	private boolean isDirty = false;

	public SpacePermissionsPropertyPage() {

	}

	@Override
	protected Control createContents(Composite parent) {

		obj = (IRestrictedObject) getElement();
		// The space is found by walking up from the page element; the listener registered next is
		// removed again in dispose.
		space = (ISpace) Util.getParent(obj, ISpace.class);
		((ICollaberSpace) space).addRoleListener(this);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label lbDesc = new Label(composite, SWT.WRAP);
		lbDesc.setText(Messages.getString("SpacePermissionsPropertyPage.RoleDescription"));
		GridData descData = new GridData();
		descData.widthHint = 400;
		descData.horizontalSpan = 2;
		lbDesc.setLayoutData(descData);

		Label lbHeadding = new Label(composite, SWT.NONE);
		lbHeadding.setText(Messages.getString("SpacePermissionsPropertyPage.RolesListCombo"));
		lbHeadding.setFont(JFaceResources.getBannerFont());
		roleCombo = new Combo(composite, SWT.READ_ONLY);
		for (IRole role : space.getRoles()) {
			roleCombo.add(role.getDisplayName());
		}
		roleCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String roleDisplayName = roleCombo.getText();
				// Display names are mapped back to roles because the combo holds only text.
				IRole role = getRole(roleDisplayName);
				if (role != null) {
					updatePermissions(role.getName());
				}
			}
		});

		table = new Table(composite, SWT.SINGLE | SWT.CHECK | SWT.BORDER
				| SWT.FULL_SELECTION);
		table.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles mark the page dirty; a plain row selection does not.
				if (e.detail == SWT.CHECK) {
					isDirty = true;
				}
			}
		});
		GridData listData = new GridData();
		listData.widthHint = 400;
		listData.heightHint = 200;
		listData.horizontalSpan = 2;
		table.setLayoutData(listData);

		for (IPermission per : obj.getPermissions()) {
			TableItem item = new TableItem(table, 0);
			// Each row keeps its permission as item data, which updatePermissions and the apply
			// paths read back.
			item.setData(per);
			String name = per.getDisplayName().toString().trim();
			item.setText(name);
		}

		roleCombo.select(0);
		// When the current identity member lacks the space-change permission, the table is
		// disabled, so its checks can be seen but not toggled.
		if (!space
				.getPermission("PERMISSION_CHANGE_SPACE")
				.check(space.getIdentityMember())) {
			table.setEnabled(false);
		}
		return composite;
	}

	protected void updatePermissions(String roleName) {
		selectedRole = roleName;

		for (TableItem item : table.getItems()) {
			IPermission per = (IPermission) item.getData();
			item.setChecked(per.check(roleName));
		}

	}

	/**
	 * Linear search that returns the first role whose display name matches, or null when none
	 * matches or no space is set.
	 */
	private IRole getRole(String displayName) {
		if (space != null) {
			for (IRole role : space.getRoles()) {
				if (role.getDisplayName().equals(displayName)) {
					return role;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public boolean performOk() {
		// Every row is written, not just the changed ones: checked rows add the role and unchecked
		// rows remove it.
		for (TableItem item : table.getItems()) {
			IPermission perm = (IPermission) item.getData();
			if (item.getChecked()) {
				perm.addRole(selectedRole);
			} else {
				perm.removeRole(selectedRole);
			}
		}
		return true;
	}

	@Override
	public void roleAdded(IRole role, IRole copyPermissionsFrom) {
		roleCombo.removeAll();
		for (IRole each : space.getRoles()) {
			roleCombo.add(each.getDisplayName());
		}
		roleCombo.select(0);
		roleSelected(0);
	}

	private void roleSelected(int index) {
		IRole role = getRole(roleCombo.getItem(0));
		if (role != null) {
			updatePermissions(role.getName());
		}
	}

	@Override
	public void roleRemoved(IRole role) {
		roleCombo.removeAll();
		for (IRole each : space.getRoles()) {
			roleCombo.add(each.getDisplayName());
		}
		roleCombo.select(0);
		roleSelected(0);
	}

	@Override
	public void dispose() {
		((ICollaberSpace) space).removeRoleListener(this);
		super.dispose();
	}

	@Override
	protected void performApply() {
		for (TableItem item : table.getItems()) {
			IPermission perm = (IPermission) item.getData();
			if (item.getChecked()) {
				perm.addRole(selectedRole);
			} else {
				perm.removeRole(selectedRole);
			}
		}
		isDirty = false;
		super.performApply();
	}

	@Override
	public boolean okToLeave() {
		if (isDirty) {
			boolean answer = MessageDialog
					.openConfirm(
							getShell(),
							Messages.getString("SpacePermissionsPropertyPage.Savechanges"),
							Messages.getString("SpacePermissionsPropertyPage.ErrorUncommitedchanges"));
			if (answer) {
				this.performApply();
			} else {
				this.performCancel();
			}
			// After saving or cancelling, the table is reloaded from stored permissions for the
			// combo's role, so the checks match what is stored.
			String roleDisplayName = roleCombo.getText();
			IRole role = getRole(roleDisplayName);
			if (role != null) {
				updatePermissions(role.getName());
			}
		}
		isDirty = false;
		return super.okToLeave();
	}

}
