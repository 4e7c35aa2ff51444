package com.norbero.collaber.ui.dnd;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drops a selection dragged inside the workbench on a viewer element; the element's
 * ICollaberUIAdapter decides and carries out the drop.
 */
public class SelectionTransferDropAdapter extends CollaberViewerDropAdapter implements TransferDropTargetListener {

	public SelectionTransferDropAdapter(StructuredViewer viewer) {
		super(viewer, DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND);
	}

	public Transfer getTransfer() {
		return LocalSelectionTransfer.getTransfer();
	}

	public boolean isEnabled(DropTargetEvent event) {
		return event.item != null && event.item.getData() instanceof IAdaptable;
	}

	private static ICollaberUIAdapter getAdapter(Object target) {
		return target instanceof IAdaptable
				? ((IAdaptable) target).getAdapter(ICollaberUIAdapter.class) : null;
	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event, int operation) {
		ICollaberUIAdapter adapter = getAdapter(target);
		if (adapter == null) {
			event.detail = DND.DROP_NONE;
		} else {
			adapter.validateDrop(target, event, LocalSelectionTransfer.getTransfer().getSelection());
		}
	}

	@Override
	public void drop(Object target, DropTargetEvent event) {
		ICollaberUIAdapter adapter = getAdapter(target);
		if (adapter != null) {
			adapter.doDrop(target, event, LocalSelectionTransfer.getTransfer().getSelection());
		}
	}
}
