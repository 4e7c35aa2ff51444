/*
 * Deletes the items selected in a viewer after the user confirms. selectionChanged enables the
 * action from the first selected element only, while run walks every element and deletes each one
 * whose ICollaberUIAdapter permits it, skipping the rest without notice. Both paths get the
 * adapter through IAdaptable.getAdapter, which CalenderAdapterFactory answers for calendar events
 * and tools.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchSite;

/**
 * <pre>
 * Calendar Action that allows the user to delete calendar events
 * </pre>
 */
public class CalendarEventDeleteAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	protected CalendarEventDeleteAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("CalendarEventDeleteAction.Delete"));
		// Binding the standard workbench delete command lets the usual delete key trigger this
		// action.
		setActionDefinitionId("org.eclipse.ui.edit.delete");
	}

	public void run(IStructuredSelection selection) {
		Object[] obj = selection.toArray();
		MessageBox msg = new MessageBox(site.getShell(), SWT.YES | SWT.NO
				| SWT.CANCEL | SWT.ICON_WARNING);

		msg
				.setMessage(Messages
						.getString("CalendarEventDeleteAction.ConfirmDelete"));
		msg.setText(Messages.getString("CalendarEventDeleteAction.DeleteEvent"));
		int ret = msg.open();
		// No, Cancel and closing the box all leave everything untouched.
		if (ret != SWT.YES) {
			return;
		}
		for (Object eachObject : obj) {
			if (eachObject != null && eachObject instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) eachObject;
				ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
						.getAdapter(ICollaberUIAdapter.class);
				if (adapter != null) {
					// Permission is checked again for each element, since the enabled state
					// reflected only the first one.
					if (adapter.canDelete(eachObject)) {
						adapter.delete(site, eachObject);
					}
				}
			}
		}

	}

	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null) {
				if (adapter.canDelete(obj)) {
					setEnabled(true);
					return;
				}

			}
		}
		setEnabled(false);
	}

}
