/*
 * A navigation location that records no state. Save, restore and update do nothing. mergeInto
 * returns false, so a new location is never folded into the current one.
 */
package com.norbero.collaber.workspace.file.ui;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

public class FileToolNavigationLocation extends NavigationLocation {

	protected FileToolNavigationLocation(IEditorPart editorPart) {
		super(editorPart);

	}

	@Override
	public void saveState(IMemento memento) {
	}

	@Override
	public void restoreState(IMemento memento) {
	}

	@Override
	public void restoreLocation() {
	}

	@Override
	public boolean mergeInto(INavigationLocation currentLocation) {
		return false;
	}

	@Override
	public void update() {
	}

}
