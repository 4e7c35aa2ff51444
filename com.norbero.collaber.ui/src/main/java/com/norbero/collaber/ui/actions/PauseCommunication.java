package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.ISpace;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Allows to pause the communication for a space.
 * 
 * 
 */
public class PauseCommunication extends SelectionDispatchAction {

	private ISelection selection;

	private final IWorkbenchPartSite site;

	public PauseCommunication(IWorkbenchPartSite site) {
		super(site);
		this.site = site;
		// Starts disabled, and this class never re-enables itself.
		setEnabled(false);
		setText(Messages.getString("PauseCommunication.PauseCommTxt")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// Reads the current selection from the site's selection provider.
		selection = site.getSelectionProvider().getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			ISpace new_name = ((ISpace) obj);
			new_name.pauseCommunication(true);
		}
	}
}
