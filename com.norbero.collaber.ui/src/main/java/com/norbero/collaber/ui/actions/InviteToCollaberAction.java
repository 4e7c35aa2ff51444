/*
 * Workbench action that opens the invite dialog on a newly created shell each time it runs. Its
 * label, tooltip and icon come from message resources and image constants.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.internal.dialogs.InviteToCollaberDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 
 * This class represents action for inviting users to join into collaber
 * 
 */
public class InviteToCollaberAction extends Action implements ActionFactory.IWorkbenchAction {

	public InviteToCollaberAction() {
		super(Messages.getString("InviteToCollaberAction.InviteToCollaber"));

		setImageDescriptor(CollaberUiImages.INVITE_USER);

		setToolTipText(Messages
				.getString("InviteToCollaberAction.ToolTip_InviteToCollaber"));

	}

	@Override
	public void run() {
		InviteToCollaberDialog inv = new InviteToCollaberDialog(new Shell());
		inv.open();
	}

	/**
	 * Empty because the action registers no listeners and holds no resources.
	 */
	public void dispose() {
	}

}
