package com.norbero.collaber.ui.alerts;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.ui.AbstractAlertPresenter;

import org.eclipse.swt.graphics.Image;

/**
 * The alert data is the removed space's name, since the space object itself is no longer
 * available.
 */
public class SpaceRemovedFromNetwork extends AbstractAlertPresenter {

	@Override
	public Image getAlertImage(IAlert alert) {
		return null;
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		String spaceName = (String) alert.getData();
		return Messages.getString("SpaceRemovedFromNetwork.DeletedFromNWTxt",spaceName); //$NON-NLS-1$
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
