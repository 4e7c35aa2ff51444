/*
 * Lightweight label decorator that marks workspaces and tools whose active-member count, read from
 * the shared MemberActivityManager, is above zero, adding an overlay icon and the count as a label
 * suffix.
 */
package com.norbero.collaber.workspace.activity;

import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class MemberActivityDecorator implements ILightweightLabelDecorator {

	@Override
	public void decorate(Object element, IDecoration decoration) {
		MemberActivityManager manager = MemberActivityManager.getDefault();
		if (element instanceof IWorkSpace) {
			IWorkSpace wsp = (IWorkSpace) element;
			int count = manager.getMemberActiveIn(wsp);
			if (count > 0) {
				decoration.addOverlay(MemberActivityUIImages.ACTIVE, 4);
				// For a count of 2 the label gets the suffix "  - - - - (2)"; at zero nothing is
				// added and the label stays plain.
				decoration.addSuffix("  - - - - (" + count + ")");
			}
		} else if (element instanceof ITool) {
			ITool tool = (ITool) element;
			int count = manager.getMemberActiveIn(tool);
			if (count > 0) {
				decoration.addOverlay(MemberActivityUIImages.ACTIVE, 4);
				decoration.addSuffix("  - - - - (" + count + ")");
			}
		}
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returning true only for PROPERTY_ACTIVITY on workspaces and tools means only that property's
	 * change events cause these elements to be decorated again.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		if (element instanceof IWorkSpace || element instanceof ITool) {
			if (property.equals(MemberActivityManager.PROPERTY_ACTIVITY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
