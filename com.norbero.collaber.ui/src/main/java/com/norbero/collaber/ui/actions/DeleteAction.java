/*
 * Selection action that deletes the selected elements through their ICollaberUIAdapter after one
 * confirmation. Enablement depends on the first element alone, but run checks every element again
 * and warns for each one its adapter refuses.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteAction extends SelectionDispatchAction {

	/**
	 * Kept to provide shells for the message boxes and to pass to adapter.delete.
	 */
	private IWorkbenchSite site;

	public DeleteAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("DeleteAction.Delete")); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object[] obj = selection.toArray();

		// One confirmation covers the whole selection; NO and CANCEL both abort without deleting
		// anything.
		MessageBox msg = new MessageBox(site.getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
		msg.setMessage(Messages.getString("DeleteAction.ConfirmDelete")); //$NON-NLS-1$
		msg.setText(Messages.getString("DeleteAction.DeleteMsg")); //$NON-NLS-1$
		int ret = msg.open();
		if (ret == SWT.YES) {

			for (Object eachObject : obj) {
				// Elements that are not adaptable are skipped without a warning.
				if (eachObject != null && eachObject instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) eachObject;
					ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable.getAdapter(ICollaberUIAdapter.class);
					// Checked per element, so refusals do not stop the rest: three refused
					// elements show three warning boxes while the others are still deleted.
					if (adapter != null && adapter.canDelete(eachObject)) {
						adapter.delete(site, eachObject);
					} else {
						MessageBox msgw = new MessageBox(site.getShell(), SWT.OK | SWT.ICON_WARNING);
						msgw.setText(Messages.getString("DeleteAction.DeleteFailed")); //$NON-NLS-1$
						msgw.setMessage(Messages.getString("DeleteAction.InsufficientPermissions")); //$NON-NLS-1$
						msgw.open();
					}
				}
			}
		}

	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Only the first element decides enablement.
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null && adapter.canDelete(obj)) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}

}
