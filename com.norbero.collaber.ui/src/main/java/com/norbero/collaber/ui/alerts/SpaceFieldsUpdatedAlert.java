package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.AbstractAlertPresenter;

import org.eclipse.swt.graphics.Image;

/**
 * Informational only: no image, tooltip or category, and run reports the alert as not handled.
 */
public class SpaceFieldsUpdatedAlert extends AbstractAlertPresenter {

	@Override
	public Image getAlertImage(IAlert alert) {
		return null;
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		ISpace space = (ISpace) alert.getData();
		return Messages.getString("SpaceFieldsUpdatedAlert.FieldsUpdatedTxt",space.getName()); //$NON-NLS-1$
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
