/*
 * Saves the contact of a single selected contact or member to a file the user picks. The
 * constructor registers the action as a selection listener on the site's provider.
 * selectionChanged enables it only when exactly one IContact or IMember is selected, and run
 * repeats that check before opening a save dialog filtered to .ccd files. An IOException from
 * saving is reported in an error dialog.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Saves a contact as a file.
 * 
 * 
 */
public class SaveContactAction extends SelectionDispatchAction {

	public SaveContactAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("SaveContactAction.SaveContactasFileLbl")); //$NON-NLS-1$
		ISelectionProvider provider = site.getSelectionProvider();
		// Registers the action itself, so its enabled state tracks the provider's selection.
		provider.addSelectionChangedListener(this);
	}

	@Override
	public void run(IStructuredSelection selection) {
		// Selections of any other size do nothing.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			IContact contact = null;
			if (element instanceof IContact) {
				contact = (IContact) element;
			} else if (element instanceof IMember) {
				IMember member = (IMember) element;
				// A member is saved through the contact it refers to.
				contact = member.getContact();
			} else {
				return;
			}
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setText(Messages
					.getString("SaveContactAction.SaveContactInfoasLbl")); //$NON-NLS-1$
			dialog.setFilterNames(new String[] { Messages
					.getString("SaveContactAction.CollaberContactFileExtension") }); //$NON-NLS-1$
			dialog.setFilterExtensions(new String[] { "*.ccd" }); //$NON-NLS-1$
			// Null when the dialog is cancelled, in which case nothing is written.
			String fileName = dialog.open();
			if (fileName != null) {
				try {
					contact.saveToFile(fileName);
				} catch (IOException e) {
					MessageDialog
							.openError(
									getShell(),
									Messages.getString("SaveContactAction.ErrorSavingContactHeading"), //$NON-NLS-1$
									Messages.getString("SaveContactAction.ErrorSavingContactDesc")); //$NON-NLS-1$
				}
			}
		}

	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IContact || element instanceof IMember) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}
	}

}
