/*
 * Drag adapter that passes its selection provider to its base class and adds no behaviour.
 */
package com.norbero.collaber.ui.dnd;

import org.eclipse.jface.viewers.ISelectionProvider;

public class SelectionTransferDragAdapter extends
		BasicSelectionTransferDragAdapter {

	public SelectionTransferDragAdapter(ISelectionProvider provider) {
		super(provider);
	}

}
