package com.norbero.collaber.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * An action bound to a site: run() and selection changes are dispatched to the structured or
 * the plain selection variants, which subclasses override. The base variants leave the enabled
 * state as it is.
 */
public abstract class SelectionDispatchAction extends Action implements ISelectionChangedListener {

	private final IWorkbenchSite site;

	protected SelectionDispatchAction(IWorkbenchSite site) {
		this.site = site;
	}

	public IWorkbenchSite getSite() {
		return site;
	}

	public Shell getShell() {
		return site.getShell();
	}

	public ISelectionProvider getSelectionProvider() {
		return site.getSelectionProvider();
	}

	public ISelection getSelection() {
		ISelectionProvider provider = getSelectionProvider();
		return provider == null ? null : provider.getSelection();
	}

	public void selectionChanged(IStructuredSelection selection) {
		selectionChanged((ISelection) selection);
	}

	public void selectionChanged(ISelection selection) {
	}

	public void run(IStructuredSelection selection) {
		run((ISelection) selection);
	}

	public void run(ISelection selection) {
	}

	@Override
	public void run() {
		ISelection selection = getSelection();
		if (selection instanceof IStructuredSelection) {
			run((IStructuredSelection) selection);
		} else {
			run(selection);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			selectionChanged((IStructuredSelection) selection);
		} else {
			selectionChanged(selection);
		}
	}
}
