/*
 * Opens the new-tool wizard in a modal wizard dialog, but only after the current identity is shown
 * to hold the add-tool permission on some space. There are two paths. When the action was built
 * with a space, run checks that space alone and hands it to showNewToolWizard. Otherwise run reads
 * the window's selection: it uses a selected space if one comes first, or else scans the
 * identity's spaces for the first one that passes the check. A failed check shows an error or
 * warning instead of the wizard, and every constructor funnels into the window constructor, which
 * sets the label, images, tooltip and help context.
 */
package com.norbero.collaber.workspace.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.Messages;
import com.norbero.collaber.workspace.ui.NewToolWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewToolAction extends Action {

	/**
	 * Window whose shell parents the error dialog, whose selection drives run, and whose workbench
	 * yields the identity; it is never null once construction succeeds.
	 */
	private IWorkbenchWindow window;
	/**
	 * Space fixed at construction; when set, run skips the selection and the space search
	 * entirely.
	 */
	private IWorkSpace selectedSpace;

	/**
	 * Creates a new <code>NewToolAction</code>.
	 */
	public NewToolAction() {
		// Uses the active window; if there is none, the window constructor throws
		// IllegalArgumentException.
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * Creates a new action that adds a tool to the given space.
	 */
	public NewToolAction(IWorkSpace space) {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		selectedSpace = space;
	}

	/**
	 * Creates a new action for the given workbench window.
	 */
	public NewToolAction(IWorkbenchWindow window) {
		super(Messages.getString("NewToolAction.NewTool")); //$NON-NLS-1$
		if (window == null) {
			throw new IllegalArgumentException();
		}
		this.window = window;
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));
		setDisabledImageDescriptor(images
				.getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD_DISABLED));

		setToolTipText(Messages
				.getString("NewToolAction.CreateNewToolInWorkSpaceTxt")); //$NON-NLS-1$
		// Registers the workbench's generic new-wizard help context, so a help request on this
		// action resolves there.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
				"org.eclipse.ui.new_action_context");

	}

	
	public void run() {
		
		if (selectedSpace != null) {
			// Permission is checked for the identity's membership in this one space; a false
			// result stops before any wizard opens.
			boolean checkPermission = selectedSpace.getPermission("PERMISSION_ADD_TOOL").check(selectedSpace
					.getIdentityMember());
			if (!checkPermission) {
				MessageDialog.openError(
						window.getShell(),
						Messages.getString("NewToolAction.ErrorInvalidActionTxt"), //$NON-NLS-1$
						Messages.getString("NewToolAction.ErrorNotHavingPermissionTxt")); //$NON-NLS-1$
				return;
			}
			showNewToolWizard();
			return;
		}
		
		// A missing or non-structured selection falls back to the empty selection, whose first
		// element is null, so it takes the search branch below.
		ISelection selection = window.getSelectionService().getSelection();
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (selection instanceof IStructuredSelection) {
			selectionToPass = (IStructuredSelection) selection;
		}
		boolean processedWizard = false;
		IWorkSpace chosenSpace = null;
		if (!(selectionToPass.getFirstElement() instanceof ISpace)) {
			
			// Spaces are tried in the order getSpaces returns them and the first that passes wins;
			// for example, if the second and third both allow adding tools, the second is chosen.
			for (ISpace tempspace : getIdentity().getSpaces()) {
				if (tempspace instanceof ISpace && tempspace.getPermission("PERMISSION_ADD_TOOL").check(tempspace.getIdentityMember())) {
					// The chosen space is kept for this run only, so later runs of this action
					// search again.
					chosenSpace = (IWorkSpace) tempspace;
					processedWizard = true;
					break;
				}
			}
		} else {
			// A selected space is checked on its own; if it fails, no search of the other spaces
			// follows.
			ISpace space = (ISpace) selectionToPass.getFirstElement();
			if (space.getPermission("PERMISSION_ADD_TOOL").check(space.getIdentityMember())) {
				chosenSpace = (IWorkSpace) space;
				processedWizard = true;
			}
		}
		if (!processedWizard) {
			// The warning box gets a new top-level shell instead of the window's shell, unlike the
			// error dialog used for a fixed space.
			MessageBox msg = new MessageBox(new Shell(), SWT.ICON_WARNING | SWT.YES);
			msg.setMessage(Messages.getString("NewToolAction.ErrorNotHavingPermissionTxt")); //$NON-NLS-1$
			msg.setText(Messages.getString("NewToolAction.ErrorInvalidActionTxt")); //$NON-NLS-1$
			msg.open();
			return;
		}

		IWorkbench workbench = PlatformUI.getWorkbench();
		NewToolWizard wizard = new NewToolWizard();
		// After a successful search chosenSpace is always set here, so the empty-selection
		// branch is not reached from run.
		if (chosenSpace != null) {
			wizard.init(workbench, new StructuredSelection(chosenSpace));
		} else {
			wizard.init(workbench, StructuredSelection.EMPTY);
		}
		wizard.setForcePreviousAndNextButtons(true);
		
		// With a null parent the dialog is top-level; open blocks until the wizard is finished or
		// cancelled.
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Opens the wizard with selectedSpace preselected; run calls it only after that space has
	 * passed the permission check.
	 */
	private void showNewToolWizard() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		NewToolWizard wizard = new NewToolWizard();
		if (selectedSpace != null) {
			wizard.init(workbench, new StructuredSelection(selectedSpace));
		} else {
			wizard.init(workbench, StructuredSelection.EMPTY);
		}
		wizard.setForcePreviousAndNextButtons(true);
		
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Return my identity.
	 * 
	 * @return the identity of the active workbench window
	 */
	public IIdentity getIdentity() {
		// The identity comes from the workbench's currently active window, which may not be the
		// window this action was built for.
		return CollaberUIPlugin.getIdentity(window.getWorkbench()
				.getActiveWorkbenchWindow());
	}

}
