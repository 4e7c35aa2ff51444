package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpaceInvitationMessageReply;
import com.norbero.collaber.ui.AbstractAlertPresenter;

import org.eclipse.swt.graphics.Image;

/**
 * Builds the description from the reply's space id and contact id, both resolved against the
 * identity that is the alert source.
 */
public class SpaceInvitationReplyAlert extends AbstractAlertPresenter {

	@Override
	public Image getAlertImage(IAlert alert) {
		return null;
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		ISpaceInvitationMessageReply replyMessage = (ISpaceInvitationMessageReply)alert.getData();
		IIdentity identity = (IIdentity) alert.getSource();
		String spaceName = ""; //$NON-NLS-1$
		// If no space matches, the name stays empty; when several match, the last one wins.
		for(int i=0 ; i<identity.getSpaces().length ;i++){
			if(identity.getSpaces()[i].getID().equals(replyMessage.getSpaceId())){
				spaceName = identity.getSpaces()[i].getName();
			}
		}
		String status = replyMessage.getStatus();
		// Assumes the replying contact is known to the identity; an unknown id makes getContact's
		// result the deciding factor here.
		String contactName = identity.getContact(replyMessage.getContactId()).getAlaise()  ;
		return Messages.getString("SpaceInvitationReplyAlert.SpaceInvitationAlertDesc1",spaceName ,status , contactName );
	}

	@Override
	public boolean run(IAlert obj) {
		return false;
	}

	@Override
	public String getAlertToolTip(IAlert alert) {
		return null;
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

}
