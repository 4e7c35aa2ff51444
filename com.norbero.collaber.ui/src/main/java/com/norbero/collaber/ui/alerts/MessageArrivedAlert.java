package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.graphics.Image;

/**
 * Message alerts stay in the list until opened or deleted, because isAutoRemove returns false.
 */
public class MessageArrivedAlert extends AbstractAlertPresenter {

	private static final String OPEN = Messages.getString("MessageArrivedAlert.OpenTxt");

	private static final String DELETE = Messages
			.getString("MessageArrivedAlert.DeleteTxt");

	@Override
	public Image getAlertImage(IAlert alert) {
		return CollaberUiImages.MESSAGE.createImage();
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		IMessage msg = (IMessage) alert.getData();
		return Messages.getString("MessageArrivedAlert.GotMessageAlertTxt",msg.getFrom().getAlaise());
		
	}

	@Override
	public String getAlertToolTip(IAlert alert) {
		return getAlertDescription(alert);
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
	public String[] getCommands(IAlert alert) {
		return super.getCommands(alert);
	}

	@Override
	public boolean isAutoRemove() {
		return false;
	}

	@Override
	public boolean run(IAlert obj, String command) {
		// A null command is the default action and opens the message, the same as the Open
		// command.
		if (command == null || command.equals(OPEN)) {
			IMessage msg = (IMessage) obj.getData();
			SendMessageDialog msgc = new SendMessageDialog(
					(IIdentity) obj.getSource(), msg);
			msgc.open();
			return true;
		} else if (command.equals(DELETE)) {
			IMessage msg = (IMessage) obj.getData();
			IIdentity identity = (IIdentity) obj.getSource();
			// Deleting goes through the message history manager of the identity that is the alert
			// source.
			identity.getMessageHistoryManager().deleteMessage(msg);
			return true;
		}
		// Commands other than Open and Delete are handed to the base presenter.
		return super.run(obj, command);
	}
}
