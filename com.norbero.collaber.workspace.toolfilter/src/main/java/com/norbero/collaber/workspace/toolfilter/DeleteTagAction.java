/*
 * Context action that deletes the selected items through their ICollaberUIAdapter after a yes/no
 * warning, then refreshes the owning view. selectionChanged enables it only when the first
 * selected element adapts to an adapter that allows deleting it. run checks every selected element
 * again and skips those whose adapter is missing or refuses. setView must be called before run,
 * because run refreshes that view.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteTagAction extends SelectionDispatchAction {

	/**
	 * Command id given through setActionDefinitionId, so key bindings for that command reach this
	 * action.
	 */
	private static final String DELETE_LABEL = "com.norbero.collaber.workspace.toolfilter.deleteLabel"; //$NON-NLS-1$
	private IWorkbenchSite site;
	private EditorContentFilterView view;

	public DeleteTagAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("DeleteLabelAction.Delete")); //$NON-NLS-1$
		setActionDefinitionId(DELETE_LABEL);
	}

	@Override
	public void run(IStructuredSelection selection) {
		MessageBox msg = new MessageBox(new Shell(), SWT.ICON_WARNING
				| SWT.YES | SWT.NO);
		msg.setMessage("Are you sure you want to delete the selected tags?");
		msg.setText("Delete");
		int answer = msg.open();
		// Any answer but Yes, including closing the box, deletes nothing.
		if (answer == SWT.YES) {
			Object[] objects = selection.toArray();
			for (Object eachObject : objects) {
				if (eachObject != null && eachObject instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) eachObject;

					ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
							.getAdapter(ICollaberUIAdapter.class);
					if (adapter != null && adapter.canDelete(eachObject)) {
						adapter.delete(site, eachObject);
					}
				}
			}
		}
		// The view is refreshed even when nothing was deleted.
		view.refresh();
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();

		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);

			if (adapter != null && adapter.canDelete(obj)) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);

	}

	public void setView(EditorContentFilterView view) {
		this.view = view;
	}
}
