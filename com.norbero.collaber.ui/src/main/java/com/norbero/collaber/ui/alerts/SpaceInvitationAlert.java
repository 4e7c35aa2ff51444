package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.ui.internal.RespondToInvitationDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.graphics.Image;

/**
 * Invitation alerts persist until handled; the data is an ISpaceInvitationMessage whose own
 * identity receives the response.
 */
public class SpaceInvitationAlert extends AbstractAlertPresenter {

	private static final String OPEN = Messages.getString("SpaceInvitationAlert.OpenTxt");

	@Override
	public Image getAlertImage(IAlert alert) {
		return CollaberUiImages.MESSAGE.createImage();
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		ISpaceInvitationMessage inv = (ISpaceInvitationMessage) alert.getData();
		String msg = Messages.getString("SpaceInvitationAlert.GotInvitationAlert1",inv.getSpaceName(),inv.getFrom());
		return msg; 
	}

	@Override
	public String getAlertToolTip(IAlert alert) {
		String toolTip = Messages.getString("SpaceInvitationAlert.SpaceInvitationAlertToolTip");
		return toolTip; 
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean run(IAlert obj, String command) {
		// A null command is treated as Open and shows the response dialog.
		if (command == null || command.equals(OPEN)) {
			ISpaceInvitationMessage inv = (ISpaceInvitationMessage) obj.getData();
			RespondToInvitationDialog dialog = new RespondToInvitationDialog(inv, inv.getIdentity());
			dialog.open();
		}
		// Returns true for every command, including ones that open nothing.
		return true;
	}

	@Override
	public boolean isAutoRemove() {
		return false;
	}

}
