/*
 * Lets a part expose the JFace viewer that holds its items.
 */
package com.norbero.collaber.ui.views;

import org.eclipse.jface.viewers.Viewer;

public interface IQuickSelectable {
	
	public Viewer getViewer();

}
