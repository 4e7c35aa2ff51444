/*
 * Lets the user choose which other members of an IHideableObject's space, and which of its roles,
 * the object is hidden from, using two checkbox tables on separate tabs. The constructor copies
 * the object's current hide-from members and roles into lists. createDialogArea fills both tables
 * from obj.getSpace() and pre-checks the rows found in those lists. applyWidgetSelected walks
 * every row of both tables and calls hideFrom or unhideFrom on the object; it runs on Apply, which
 * leaves the dialog open, and on OK just before the dialog closes.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class HideObjectFromOthersDialog extends Dialog {

	/**
	 * Set once in the constructor; its hide settings seed the check states, its space feeds both
	 * viewers, and apply changes its settings.
	 */
	private IHideableObject obj;

	/**
	 * Supplies every member of the space except the space's own identity member, so the user
	 * cannot hide the object from that member.
	 */
	class MemberListContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			ISpace space = (ISpace) inputElement;
			// The array has one slot for each member except the identity, so getMembers must
			// contain the identity member exactly once; for example, 4 members including the
			// identity give 3 slots, all filled.
			IMember[] ret = new IMember[space.getMemberCount() - 1];
			int index = 0;
			for (IMember mem : space.getMembers()) {
				// The identity member is matched by reference, not with equals.
				if (mem != space.getIdentityMember()) {
					ret[index++] = mem;
				}
			}
			return ret;
		}

	}

	class HideFromRolesListContentProvider implements
			IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			ISpace space = (ISpace) inputElement;
			// The "ISpace.Manager" role is left out of the list.
			ArrayList<IRole> ret = new ArrayList<>();
			for (IRole role : space.getRoles()) {
				// The name must match exactly, case included, for a role to be left out.
				if (!role.getName().equals("ISpace.Manager")) {
					ret.add(role);
				}
			}
			return ret.toArray(new IRole[ret.size()]);
		}

	}

	/**
	 * Shows each member as a single text column, the contact's getAlaise value, with no image.
	 */
	class MemberListLabelProvider extends WorkbenchLabelProvider implements
			ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			IMember member = (IMember) element;
			switch (columnIndex) {
			case 0:
				return member.getContact().getAlaise();

			default:
				return "";
			}
		}

	}

	class HideFromRoleListLabelProvider extends WorkbenchLabelProvider
			implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			IRole role = (IRole) element;
			switch (columnIndex) {
			case 0:
				return role.getDisplayName();

			default:
				return "";
			}
		}

	}

	/**
	 * A snapshot taken in the constructor and used only to set the initial check states; apply
	 * changes the object but not these lists.
	 */
	private ArrayList<IMember> hiddenMembers = new ArrayList<>();
	private ArrayList<IRole> hiddenRoles = new ArrayList<>();

	protected Control createDialogArea(Composite parent) {

		getShell().setText(Messages.getString("HideObjectFromOthersDialog.HideObject")); //$NON-NLS-1$

		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabFolder tab = new TabFolder(parent, SWT.NONE);
		tab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabItem memberItem = new TabItem(tab, SWT.NONE);
		memberItem.setText(Messages.getString("HideObjectFromOthersDialog.HideFromMembers")); //$NON-NLS-1$

		Composite memberComposite = new Composite(tab, SWT.NONE);
		memberComposite.setLayout(new GridLayout());
		memberComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbMemberTitle = new Label(memberComposite, SWT.NONE);
		lbMemberTitle.setText(Messages.getString("HideObjectFromOthersDialog.HideObjectFromMember")); //$NON-NLS-1$

		// SWT.CHECK gives each row a checkbox, and apply reads those checks; SWT.SINGLE limits row
		// selection only, so any number of rows can be checked.
		memberViewer = new TableViewer(memberComposite, SWT.CHECK | SWT.BORDER
				| SWT.SINGLE | SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.minimumWidth = 300;
		tableData.minimumHeight = 200;
		memberViewer.getControl().setLayoutData(tableData);
		memberViewer.setContentProvider(new MemberListContentProvider());
		memberViewer.setLabelProvider(new MemberListLabelProvider());
		// Setting the input runs the content provider and creates the table items, so it must come
		// before the loop below reads them.
		memberViewer.setInput(obj.getSpace());

		// check already hidden from
		for (TableItem item : memberViewer.getTable().getItems()) {
			IMember member = (IMember) item.getData();
			if (hiddenMembers.contains(member)) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}

		memberItem.setControl(memberComposite);

		Composite roleComposite = new Composite(tab, SWT.NONE);
		roleComposite.setLayout(new GridLayout());
		roleComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbRoleTitle = new Label(roleComposite, SWT.NONE);
		lbRoleTitle.setText(Messages.getString("HideObjectFromOthersDialog.HideObjectFromRole")); //$NON-NLS-1$

		roleViewer = new TableViewer(roleComposite, SWT.CHECK | SWT.BORDER
				| SWT.SINGLE | SWT.FULL_SELECTION);
		roleViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		roleViewer.setContentProvider(new HideFromRolesListContentProvider());
		roleViewer.setLabelProvider(new HideFromRoleListLabelProvider());
		roleViewer.setInput(obj.getSpace());

		// The role tab is created after the member tab, so it appears second.
		TabItem roleItem = new TabItem(tab, SWT.NONE);
		roleItem.setText(Messages.getString("HideObjectFromOthersDialog.HideFromRole")); //$NON-NLS-1$

		// check already hidden from
		for (TableItem item : roleViewer.getTable().getItems()) {
			IRole role = (IRole) item.getData();
			if (hiddenRoles.contains(role)) {
				item.setChecked(true);
			} else {
				item.setChecked(false);
			}
		}

		roleItem.setControl(roleComposite);

		// Returns the parent composite itself, which already has the grid layout set above.
		return parent;
	}

	private TableViewer memberViewer;
	private TableViewer roleViewer;

	public HideObjectFromOthersDialog(Shell parentShell, IHideableObject obj) {
		super(parentShell);
		this.obj = obj;

		// A null array from the object counts as hidden from nobody.
		IMember[] hiddenFromMembers = obj.getHideFromMembers();
		if (hiddenFromMembers != null) {
			for (IMember member : obj.getHideFromMembers()) {
				hiddenMembers.add(member);
			}
		}

		IRole[] hiddenFromRoles = obj.getHideFromRoles();
		if (hiddenFromRoles == null)
			return;

		for (IRole role : obj.getHideFromRoles()) {
			hiddenRoles.add(role);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A client button id keeps Dialog's own buttonPressed from treating Apply as OK, so the
		// listener added here runs apply and the dialog stays open.
		Button btApply = createButton(parent, IDialogConstants.CLIENT_ID, Messages.getString("HideObjectFromOthersDialog.Apply"), true); //$NON-NLS-1$
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyWidgetSelected();
			}
		});

		super.createButtonsForButtonBar(parent);
	}

	protected void applyWidgetSelected() {
		// Every row is applied, not only changed ones, so an unchecked row calls unhideFrom even
		// if that member was never hidden.
		for (TableItem item : memberViewer.getTable().getItems()) {
			Object object = item.getData();
			if (item.getChecked()) {
				if (object != null) {
					obj.hideFrom((IMember) object);
				}
			} else {
				obj.unhideFrom((IMember) object);
			}
		}

		for (TableItem item : roleViewer.getTable().getItems()) {
			Object object = item.getData();
			if (item.getChecked()) {
				if (object != null) {
					obj.hideFrom((IRole) object);
				}
			} else {
				obj.unhideFrom((IRole) object);
			}
		}
	}

	@Override
	protected void okPressed() {
		// Apply runs first because super.okPressed closes the dialog, which disposes the tables
		// that apply reads.
		applyWidgetSelected();
		super.okPressed();
	}
}
