/*
 * View action delegate whose contributed action is enabled only when the first selected element is
 * an ISpace.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.ISpace;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * An action to send messages to selected Space members.
 * 
 * 
 */
public class SendMessageAction implements IViewActionDelegate {

	private ISelection selection;
	private IWorkbenchPartSite site;

	@Override
	public void init(IViewPart view) {
		// Keeps the view's site and its selection at init time.
		this.site = view.getSite();
		this.selection = view.getViewSite().getSelectionProvider()
				.getSelection();
	}

	@Override
	public void run(IAction action) {

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Only the first element decides; an empty selection gives null, which disables the
		// action.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}
	}

}
