/*
 * Presents the alert raised when a tool is added, describing it by the tool's name placed between
 * two localized text pieces.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.workspace.ITool;

import org.eclipse.swt.graphics.Image;

public class NewToolAddedAlert extends AbstractAlertPresenter {

	@Override
	public Image getAlertImage(IAlert alert) {
		return null;
	}

	@Override
	public String getAlertDescription(IAlert alert) {
		// The alert data must be the added ITool; run returns false, and the image, tooltip,
		// category and description are all null.
		ITool tool = (ITool) alert.getData();
		return Messages.getString("NewToolAddedAlert.ToolTxt") + tool.getName() + Messages.getString("NewToolAddedAlert.HasBeenAddedTxt");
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
