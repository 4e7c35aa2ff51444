/*
 * Accepts files dropped onto viewer items and hands them to the item's ICollaberUIAdapter.
 * isEnabled admits only items whose data is an ICollaberUIAdapter or an IAdaptable. validateDrop
 * and drop both first reset event.detail to none, then look up the adapter through getAdapter.
 * validateDropFiles may set the allowed operation, and doDropFiles receives the dropped paths, but
 * only for copy drops.
 */
package com.norbero.collaber.ui.dnd;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

public class FileTransferDropAdapter extends CollaberViewerDropAdapter implements
		TransferDropTargetListener {

	public FileTransferDropAdapter(StructuredViewer viewer) {
		super(viewer, DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND);
	}

	@Override
	public Transfer getTransfer() {
		return FileTransfer.getInstance();
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		// Hovering over empty space leaves event.item null, which disables the adapter.
		Object target = event.item != null ? event.item.getData() : null;
		if (target == null) {
			return false;
		}
		if (!(target instanceof ICollaberUIAdapter)
				&& !(target instanceof IAdaptable)) {
			return false;
		}
		return true;
	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event, int operation) {
		// The drop stays refused unless validateDropFiles sets event.detail itself; targets
		// without a UI adapter are never accepted.
		event.detail = DND.DROP_NONE;
		if (target instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) target;
			ICollaberUIAdapter uiAdapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (uiAdapter != null) {
				uiAdapter.validateDropFiles(target, event);
			}
		}
	}

	@Override
	public void drop(Object dropTarget, DropTargetEvent event) {
		// The requested operation is saved before detail is reset, so a drop that is not handled
		// reports no operation.
		int operation = event.detail;
		event.detail = DND.DROP_NONE;
		Object data = event.data;
		// FileTransfer delivers dropped files as a String[] of paths; any other payload is
		// ignored.
		if (data == null || !(data instanceof String[])) {
			return;
		}
		// Only copy drops are forwarded; move and link drops do nothing.
		if (operation != DND.DROP_COPY) {
			return;
		}
		if (dropTarget instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) dropTarget;
			ICollaberUIAdapter uiAdapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (uiAdapter != null) {
				uiAdapter.doDropFiles(dropTarget, event, (String[]) data);
			}
		}
	}
}
