/*
 * Lets files be dropped onto a viewer inside a message dialog: every drag is answered as a copy,
 * and drop passes the dropped path array to the dialog's doDropFiles.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.ui.dnd.CollaberViewerDropAdapter;
import com.norbero.collaber.ui.internal.SendMessageDialog;

import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

public class MessageFileTransferDropAdapter extends CollaberViewerDropAdapter
		implements TransferDropTargetListener {

	private StructuredViewer viewer;
	private SendMessageDialog messageDialog;

	public MessageFileTransferDropAdapter(StructuredViewer viewer,
			SendMessageDialog dialog) {
		super(viewer, DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT);
		this.viewer = viewer;
		this.messageDialog = dialog;
	}

	@Override
	public Transfer getTransfer() {
		return FileTransfer.getInstance();
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		return true;
	}

	@Override
	public void drop(Object dropTarget, DropTargetEvent event) {
		int operation = event.detail;
		// The event ends as DROP_NONE, so the drag source sees no completed operation even after
		// the dialog takes the files.
		event.detail = DND.DROP_NONE;
		Object data = event.data;
		if ((data != null) && (data instanceof String[])
				&& operation == DND.DROP_COPY) {
			messageDialog.doDropFiles(event, (String[]) data);
			return;
		}
	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event, int operation) {
		// Every hover is answered as a copy, which is the only operation drop acts on.
		event.detail = DND.DROP_COPY;
		return;

	}
}
