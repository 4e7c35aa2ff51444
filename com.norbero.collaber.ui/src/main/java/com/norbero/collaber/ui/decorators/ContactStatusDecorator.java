package com.norbero.collaber.ui.decorators;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * Overlays a status icon at quadrant 3 and appends the status text for contacts and for members,
 * through their contact.
 */
public class ContactStatusDecorator implements ILightweightLabelDecorator {

	@Override
	public void decorate(Object element, IDecoration decoration) {
		IContact contact = null;
		if (element instanceof IContact) {
			contact = (IContact) element;
		} else if (element instanceof IMember) {
			contact = ((IMember) element).getContact();
		} else {
			// Other element types are left undecorated.
			return;
		}
		String status = contact.getStatusText();
		if (status.indexOf(Messages.getString("ContactStatusDecorator.StatusBusy_")) == 0) {
			decoration.addOverlay(CollaberUiImages.CONTACT_BUSY, 3);
			// substring(5) cuts off the first five characters, matching a five-character prefix
			// such as "Busy_"; a shorter translated prefix would cut off part of the text.
			decoration.addSuffix("  ......" + status.substring(5)); //$NON-NLS-1$
		} else if ("Offline".equals(status)) {
			decoration.addOverlay(CollaberUiImages.CONTACT_OFFLINE, 3);
		} else {
			decoration.addOverlay(CollaberUiImages.CONTACT_AVAILABLE, 3);
			decoration.addSuffix("  ......" + status);
		}
		contact.isAuthenticated();
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Only a change to the "status" property makes the viewer refresh this decoration.
		if (property.equals("status"))
			return true;
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
