/*
 * Handles local-selection drops onto the file tool editor's viewer. The dragged elements are read
 * once per drag from LocalSelectionTransfer and cleared on dragEnter and dragLeave, so each drag
 * works on its own selection. validateDrop allows a copy only when every element is an IFile and
 * no dragged folder contains the target folder. drop then copies each cached element into the
 * target.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.dnd.CollaberViewerDropAdapter;
import com.norbero.collaber.workspace.file.IFile;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class FileToolSelectionTransferDropAdapter extends
		CollaberViewerDropAdapter implements TransferDropTargetListener {

	private List fElements;
	private ISelection fSelection;
	private FileToolEditor editor;
	/**
	 * The value is in milliseconds. A drop whose time is this close to the moment the selection
	 * was set is rejected by tooFast.
	 */
	private static final long DROP_TIME_DIFF_TRESHOLD = 150L;

	public FileToolSelectionTransferDropAdapter(StructuredViewer viewer,
			FileToolEditor fileToolEditor) {
		super(viewer, DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND);
		this.editor = fileToolEditor;
	}

	@Override
	public Transfer getTransfer() {
		return LocalSelectionTransfer.getTransfer();
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		// Only an item whose data is a collaber UI adapter or is adaptable enables the drop. Empty
		// viewer space is rejected here.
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
	public void dragEnter(DropTargetEvent event) {
		clear();
		super.dragEnter(event);
	}
	

	@Override
	public void dragLeave(DropTargetEvent event) {
		clear();
		super.dragLeave(event);
	}
	
	private void clear(){
		fElements = null;
		fSelection = null;
	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event, int operation) {
		// Starting at DROP_NONE means every early return rejects the drop.
		event.detail = DND.DROP_NONE;
		if (tooFast(event))
			return;

		// The selection is read only while fElements is null. A non-structured selection leaves
		// both fields null.
		initializeSelection();
		IFile file = (IFile) target;
		// A null target means empty space, and the editor's active folder is used as the target
		// instead. A drop onto a plain file is rejected.
		if (file == null || file.isFolder()) {
			if (file == null) {
				file = editor.getActiveFolder();
			}
			for (Object obj : fElements) {
				if (!(obj instanceof IFile)) {
					event.detail = DND.DROP_NONE;
					return;
				}
				IFile sFile = (IFile) obj;
				// a folder must not be dropped into one of its own subfolders
				if (sFile.isFolder() && isSubFolder((IFile) obj, file)) {
					event.detail = DND.DROP_NONE;
					return;
				}
			}
			event.detail = DND.DROP_COPY;
		} else {
			event.detail = DND.DROP_NONE;
		}
	}

	/**
	 * Searches src's subtree depth-first, comparing by identity. dest equal to src itself is not
	 * reported. Example: folder A holds folder B, which holds C. isSubFolder(A, C) recurses into
	 * B, finds C and returns true.
	 */
	public boolean isSubFolder(IFile src, IFile dest) {
		boolean ret = false;
		if (src.isFolder()) {
			IFile[] files = src.getFiles();
			for (IFile f : files) {
				if (f == dest)
					return true;

				if (f.isFolder()) {
					ret = ret | isSubFolder(f, dest);
					if (ret) {
						return ret;
					}
				}
			}
		}
		return ret;
	}

	protected void initializeSelection() {
		if (fElements != null) {
			return;
		}
		ISelection s = LocalSelectionTransfer.getTransfer().getSelection();

		if (!(s instanceof IStructuredSelection)) {
			return;
		}
		fSelection = s;
		fElements = ((IStructuredSelection) s).toList();
	}

	protected ISelection getSelection() {
		return fSelection;
	}

	/**
	 * Return <code>true</code> if the <code>DropTargetEvent</code>'s time stamp
	 * is within a small treshold of the time the user selected elements stored
	 * in LocalSelectionTransfer.
	 * 
	 * @param event
	 *            the event to compare with the LocalSelectionTransfer
	 *            selection's time stamp
	 * @return boolean returns <code>true</code> if the LocalSelectionTransfer
	 *         time stamp is within a small treshold of the
	 *         <code>DropTargetEvent</code>
	 */
	private boolean tooFast(DropTargetEvent event) {
		// SWT event times are unsigned 32-bit values, so the mask widens them without a sign.
		// Example: a selection set at 1000 and an event time of 1100 differ by 100, which is under
		// 150, so the drop counts as too fast.
		if (Math
				.abs(LocalSelectionTransfer.getTransfer().getSelectionSetTime()
						- (event.time & 0xFFFFFFFFL)) < DROP_TIME_DIFF_TRESHOLD) {
			return true;
		}
		return false;
	}

	@Override
	public void drop(Object target, DropTargetEvent event) {
		try {
			int operation = event.detail;
			Object data = event.data;
			// detail is set to DROP_NONE here and again in finally, so the drag source is told
			// nothing moved and removes nothing, even if a copy throws.
			event.detail = DND.DROP_NONE;
			if (data != null && (operation == DND.DROP_COPY)
					&& target != null && target instanceof IFile) {
				IFile parent = (IFile) target;
				// The elements are the ones cached by initializeSelection during validation, and
				// each is copied into the target folder.
				for (Object file : fElements) {
					parent.copyFile((IFile) file);
				}
			}
		} finally {
			event.detail = DND.DROP_NONE;
		}
	}

}
