/*
 * Presents an alert saying that a tool was removed. The description places the tool's name between
 * two localised fragments. The other hooks return null for image, tool tip, category and
 * description, and run returns false.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.ui.AbstractAlertPresenter;
import com.norbero.collaber.workspace.ITool;

import org.eclipse.swt.graphics.Image;

public class ToolRemovedAlert extends AbstractAlertPresenter {

	@Override
	public String getAlertDescription(IAlert alert) {
		// The alert's data must be an ITool, or the cast throws ClassCastException.
		ITool tool = (ITool) alert.getData();
		return Messages.getString("ToolRemovedAlert.ToolTxt") + tool.getName() + Messages.getString("ToolRemovedAlert.HasBeenRemovedTxt"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Image getAlertImage(IAlert alert) {
		return null;
	}

	@Override
	public String getAlertToolTip(IAlert alert) {
		return null;
	}

	@Override
	public boolean run(IAlert alert) {
		return false;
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
