package com.norbero.collaber.ui.dnd;

import org.eclipse.jface.util.DelegatingDragAdapter;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Passes a drag from the viewer to the listener of the chosen transfer; an empty selection is
 * not dragged.
 */
public class CollaberViewerDragAdapter extends DelegatingDragAdapter {

	private final StructuredViewer viewer;

	public CollaberViewerDragAdapter(StructuredViewer viewer, TransferDragSourceListener[] listeners) {
		this.viewer = viewer;
		for (TransferDragSourceListener listener : listeners) {
			addDragSourceListener(listener);
		}
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		if (viewer.getSelection().isEmpty()) {
			event.doit = false;
			return;
		}
		super.dragStart(event);
	}
}
