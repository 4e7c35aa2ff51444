package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Presents alerts whose data is the IContact that added the user, showing that contact's alias in
 * the description and in an information dialog.
 */
public class ContactAddedAlert extends AbstractAlertPresenter {

	private static final String CATEGORY = Messages
			.getString("ContactAddedAlert.ContactsLbl");

	private static final String DESCRIPTION = Messages
			.getString("ContactAddedAlert.ContactsDesc");

	@Override
	public Image getAlertImage(IAlert alert) {
		return CollaberUiImages.MESSAGE.createImage();
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		IContact con = (IContact) alert.getData();
		return Messages.getString("ContactAddedAlert.YourContactAddedTxt")
				+ con.getAlaise();
	}

	@Override
	public boolean run(IAlert obj) {
		IContact con = (IContact) obj.getData();

		// Display.getCurrent() is non-null only on the UI thread, so this must be called from it.
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				Messages.getString("ContactAddedAlert.ContactAddedTxt"),
				Messages.getString("ContactAddedAlert.YouWereAddedTxt")
						+ con.getAlaise());

		// Returning true reports the alert as handled once the dialog is closed.
		return true;
	}
	@Override
	public String getAlertToolTip(IAlert alert) {
		return Messages.getString("ContactAddedAlert.ContactAddedNotificationTxt");
	}
	@Override
	public String getCategory() {
		return CATEGORY;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
}
