/*
 * Renames the first selected element through its ICollaberUIAdapter, asking for the new name in an
 * input dialog prefilled with the element's current label. selectionChanged enables the action
 * only for a single adaptable element whose adapter allows renaming. run checks the adapter again
 * and shows a warning box instead of the dialog when renaming is refused.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.internal.actions.SecurityCheckSelectionAction;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public class RenameAction extends SecurityCheckSelectionAction {

	public RenameAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("RenameAction.Rename")); //$NON-NLS-1$
		// Ties the action to the workbench's standard rename command.
		setActionDefinitionId("org.eclipse.ui.edit.rename"); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		// Only the first element is used; an empty selection gives null and nothing happens.
		final Object obj = selection.getFirstElement();

		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adp = (IAdaptable) obj;
			final ICollaberUIAdapter ca = (ICollaberUIAdapter) adp
					.getAdapter(ICollaberUIAdapter.class);
			// A missing adapter or a refusal leads to the permission warning rather than the
			// dialog.
			if (ca != null && ca.canRename(obj)) {
				IInputValidator inputValidator = new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// Only empty text is rejected; returning null marks the input valid and
						// enables OK, so a single space is accepted.
						if (newText.length() < 1) {
							return Messages
									.getString("RenameAction.NewNameErrorTxt"); //$NON-NLS-1$
						}
						return null;
					}
				};
				// Null parent shell; the title is formatted with the current label, which also
				// fills the text field.
				InputDialog new_aliase = new InputDialog(
						null,
						Messages.getString(
								"RenameAction.RenameTxt", ca.getLabel(obj)), //$NON-NLS-1$
						Messages.getString("RenameAction.EnterNameTxt"), ca //$NON-NLS-1$
								.getLabel(obj), inputValidator);
				// Cancel leaves the name unchanged.
				if (new_aliase.open() == IDialogConstants.OK_ID) {
					ca.setName(obj, new_aliase.getValue());
				}
			} else {
				MessageBox msgw = new MessageBox(new Shell(),
						SWT.ICON_WARNING | SWT.OK);
				msgw.setText(Messages
						.getString("RenameAction.ConnotProceedErrorTxt")); //$NON-NLS-1$
				msgw.setMessage(Messages
						.getString("RenameAction.InsufficientPermissionError")); //$NON-NLS-1$
				msgw.open();
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		final Object obj = selection.getFirstElement();

		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adp = (IAdaptable) obj;
			ICollaberUIAdapter ca = (ICollaberUIAdapter) adp
					.getAdapter(ICollaberUIAdapter.class);
			// Together with the non-null check, fewer than two elements means exactly one.
			if (selection.toArray().length < 2 && ca != null
					&& ca.canRename(obj)) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}
}
