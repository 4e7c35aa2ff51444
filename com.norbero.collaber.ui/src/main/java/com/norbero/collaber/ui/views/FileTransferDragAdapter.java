/*
 * Supplies file paths for drag-and-drop out of a StructuredViewer. Each element of the viewer's
 * current selection that is a File, or adapts to one, contributes its absolute path. dragStart
 * cancels the drag when no element yields a path, and dragSetData computes the paths again when
 * the drop target asks for data.
 */
package com.norbero.collaber.ui.views;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drags the selected elements that are, or adapt to, files out of the workbench as file paths.
 */
public class FileTransferDragAdapter extends DragSourceAdapter implements TransferDragSourceListener {

	private final StructuredViewer viewer;

	public FileTransferDragAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public Transfer getTransfer() {
		return FileTransfer.getInstance();
	}

	private String[] getPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			// Elements that are not adaptable are tested directly; anything that is neither a File
			// nor adapts to one is skipped.
			Object file = element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(File.class) : element;
			if (file instanceof File) {
				paths.add(((File) file).getAbsolutePath());
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = getPaths().length > 0;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = getPaths();
	}
}
