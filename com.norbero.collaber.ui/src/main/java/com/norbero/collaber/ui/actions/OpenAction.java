/*
 * Opens the first selected element through the UI adapter that the element supplies. Elements that
 * are not adaptable, or that supply no adapter, disable the action; otherwise the adapter's
 * openable answer decides enablement. run passes the owning part and the element to the adapter's
 * open.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class OpenAction extends SelectionDispatchAction {

	/**
	 * Kept so run can hand the part to the adapter; the part's site is also what the superclass
	 * receives.
	 */
	IWorkbenchPart part = null;

	public OpenAction(IWorkbenchPart part) {
		super(part.getSite());
		this.part = part;
		setText(Messages.getString("OpenAction.Open"));
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null) {
				adapter.open(part, obj);
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter == null) {
				setEnabled(false);
			} else {
				setEnabled(adapter.openable(obj));
			}
		} else {
			setEnabled(false);
		}
	}
}
