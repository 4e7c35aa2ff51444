/*
 * An empty view part: no controls are built and focus requests do nothing.
 */
package com.norbero.collaber.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class FilePreviewView extends ViewPart {

	public FilePreviewView() {
	}

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {
	}

}
