/*
 * Feeds the file list table with the children of the input folder and keeps the table current
 * through tool events. inputChanged moves the listener from the old input's tool to the new one.
 * Events change the table only when the file's parent is the editor's active folder. They are
 * posted with asyncExec so viewer calls run on the UI thread.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.file.IFileToolListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class FilesListTableContentProvider implements
		IStructuredContentProvider, IFileToolListener {

	TableViewer viewer;
	private FileToolEditor editor;

	public FilesListTableContentProvider(FileToolEditor fileToolEditor) {
		this.editor = fileToolEditor;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is stored before the listener is registered, so later events have a table to
		// update. It must be a TableViewer.
		this.viewer = (TableViewer) viewer;
		if (oldInput != null) {
			IFile root = (IFile) oldInput;
			root.getTool().removeFileToolListener(this);
		}
		if (newInput != null) {
			IFile root = ((IFile) newInput);
			root.getTool().addFileToolListener(this);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		IFile parent = (IFile) inputElement;
		return parent.getFiles();
	}

	@Override
	public void fileAdded(final IFile file, IContact contact) {
		// The parent is compared by identity with the active folder, so events for files in other
		// folders are ignored.
		if (editor.getActiveFolder() == file.getParentFile()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.add(file);
				}
			});
		}
	}

	@Override
	public void fileDeleted(final IFile file, IContact contact) {
		if (editor.getActiveFolder() == file.getParentFile()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(file);
				}
			});
		}
	}

	@Override
	public void fileModified(final IFile file, final String property,
			IContact contact) {
		if (editor.getActiveFolder() == file.getParentFile()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Only the changed property is passed, so the viewer refreshes the file's row
					// for that property alone.
					viewer.update(file, new String[] { property });
				}
			});
		}
	}

	@Override
	public void toolModified(IFileTool tool, String type) {
	}

}
