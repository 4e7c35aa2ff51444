/*
 * Tree content provider that shows only the folders of an IFileTool, starting from the tool's
 * root, and also acts as that tool's listener so the tree follows file events. inputChanged moves
 * the listener from the old tool to the new one and keeps the viewer and tool for later calls;
 * dispose removes the listener. Events for non-folders are ignored. Folder events are applied
 * through Display.asyncExec, so the viewer is changed on the display thread whatever thread raised
 * the event.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.file.IFileToolListener;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class FolderListContentProvider implements ITreeContentProvider,
		IFileToolListener {

	private TreeViewer viewer;
	private IFileTool tool;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) viewer;
		if (oldInput != null) {
			tool = (IFileTool) oldInput;
			tool.removeFileToolListener(this);
		}
		if (newInput != null) {
			tool = (IFileTool) newInput;
			tool.addFileToolListener(this);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input element is ignored; the single root comes from the tool stored by
		// inputChanged.
		return new Object[] { tool.getRoot() };
	}

	@Override
	public void fileAdded(final IFile file, IContact contact) {
		if (file.isFolder()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Inserts the new folder under its parent folder's tree item.
					viewer.add(file.getParentFile(), file);
				}
			});
		}
	}

	@Override
	public void fileDeleted(final IFile file, IContact contact) {
		if (file.isFolder()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(file);
				}
			});
		}
	}

	@Override
	public void fileModified(final IFile file, String property, IContact contact) {
		if (file.isFolder()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// A null property list makes the viewer refresh the element's whole label.
					viewer.update(file, null);
				}
			});
		}
	}

	/**
	 * Tool-level changes leave the folder tree as it is.
	 */
	@Override
	public void toolModified(IFileTool tool, String property) {

	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((IFile) parentElement).getSubFolders();
	}

	@Override
	public Object getParent(Object element) {
		return ((IFile) element).getParentFile();
	}

	@Override
	public boolean hasChildren(Object element) {
		// The full subfolder array is fetched just to test whether it is non-empty.
		if (((IFile) element).getSubFolders().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		if (tool != null) {
			tool.removeFileToolListener(this);
		}
	}

}
