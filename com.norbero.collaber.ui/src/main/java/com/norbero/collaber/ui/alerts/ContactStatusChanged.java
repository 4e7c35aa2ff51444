package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.swt.graphics.Image;

/**
 * Alert data is the contact's status string and the source is the contact's name; neither may be
 * null.
 */
public class ContactStatusChanged extends AbstractAlertPresenter {

	private static final String CATEGORY = Messages
			.getString("ContactStatusChanged.ContactsLbl");

	private static final String DESCRIPTION = Messages
			.getString("StatusChangedTxt");

	@Override
	public Image getAlertImage(IAlert alert) {
		String status = (String) alert.getData();
		// "Offline" is compared literally, while the busy prefix comes from the message bundle, so
		// a translated offline text falls through to the available icon.
		if (status.equals("Offline")) {
			return CollaberUiImages.CONTACT_OFFLINE.createImage();
		} else if (status.indexOf(Messages
				.getString("StatusBusy_")) == 0) {
			return CollaberUiImages.CONTACT_BUSY.createImage();
		} else {
			return CollaberUiImages.CONTACT_AVAILABLE.createImage();
		}
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		String status = (String) alert.getData();
		String source = (String) alert.getSource();
		// Drops everything up to the first underscore, e.g. "Busy_In a meeting" becomes "In a
		// meeting"; a leading underscore at index 0 is kept.
		if (status.indexOf('_') > 0) {
			status = status.substring(status.indexOf('_') + 1);
		}
		return Messages.getString("ContactStatusChanged.IsTxt",source,status);
	}

	@Override
	public String getAlertToolTip(IAlert alert) {
		return getAlertDescription(alert);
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
