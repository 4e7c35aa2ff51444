/*
 * Accepts files and folders dragged from the operating system into the file tool viewer.
 * validateDrop allows a copy only when the member holds the add-file permission and the target is
 * a folder or empty space. drop stores the destination in a field and then, behind a busy dialog,
 * queues work on the UI thread. That work adds each file, offers replacement for same-named files,
 * and replaces same-named folders after confirmation; addFiles copies folders recursively.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.BusyDialog;
import com.norbero.collaber.ui.dnd.CollaberViewerDropAdapter;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;

import java.io.File;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FileToolFileTransferDropAdapter extends CollaberViewerDropAdapter
		implements TransferDropTargetListener {

	private IFileTool tool;
	/**
	 * Separator used to cut the file name from each dropped path.
	 */
	private String fs = System.getProperty("file.separator");
	private FileToolEditor editor;
	/**
	 * Destination folder set by drop and read later by the queued runnable.
	 */
	private IFile parent;
	private String UFS;

	public FileToolFileTransferDropAdapter(StructuredViewer viewer,
			FileToolEditor fileToolEditor) {
		super(viewer, 24);
		editor = fileToolEditor;
		this.tool = fileToolEditor.getFileTool();
	}

	public Transfer getTransfer() {
		return FileTransfer.getInstance();
	}

	public boolean isEnabled(DropTargetEvent event) {
		return true;
	}

	public void validateDrop(Object target, DropTargetEvent event, int operation) {
		IMember member = tool.getIdentityMember();
		boolean check = tool.getPermission(
				"PERMISSION_ADD_FILE").check(member);
		if (check) {
			if (target != null) {
				IFile file = (IFile) target;
				// Dropping onto a plain file is refused; only folders take drops.
				if (file.isFolder()) {
					event.detail = DND.DROP_COPY;
				} else {
					event.detail = DND.DROP_NONE;
				}
			} else {
				// A null target means empty space in the viewer; drop then uses the editor's
				// active folder.
				event.detail = DND.DROP_COPY;
			}
		} else {
			event.detail = DND.DROP_NONE;
		}
	}

	public void drop(Object dropTarget, DropTargetEvent event) {
		int operation = event.detail;
		// Reset to DROP_NONE before any work; the operation chosen in validateDrop was saved
		// first.
		event.detail = DND.DROP_NONE;
		Object data = event.data;
		// FileTransfer data is an array of path strings; anything else, or an operation other than
		// copy, ends the drop.
		if (data == null || !(data instanceof String[])
				|| operation != DND.DROP_COPY) {
			return;
		}
		if (dropTarget == null) {
			parent = editor.getActiveFolder();
		} else {
			parent = (IFile) dropTarget;
		}
		final String[] files = (String[]) data;
		BusyDialog.show(new Shell(),
				Messages.getString("FileToolFileTransferDropAdapter.Copying"), //$NON-NLS-1$
				Messages.getString("FileToolFileTransferDropAdapter.WaitMessage"), //$NON-NLS-1$
				new Runnable() {
					boolean replaced = false;

					public void run() {

						// asyncExec runs the loop on the UI thread, which the dialogs opened
						// inside it require.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								for (String file : files) {
									replaced = false;
									int ret = file.lastIndexOf(fs);
									// For example "/home/u/a.txt" gives "a.txt"; a path without
									// the separator yields the whole string, since lastIndexOf
									// returns -1.
									String fileName = file.substring(ret + 1);
									File f = new File(file);
									if (f != null) {
										if (!f.isDirectory()) {
											IFile nf = parent.getFile(fileName);
											if (nf != null) {
												replaced = true;
												ReplaceFileDialog replaceDialog = new ReplaceFileDialog(
														new Shell(), f, nf);
												int code = replaceDialog.open();
												// Only a replace dialog result of 0 overwrites the
												// existing file; the note is asked for after that
												// choice.
												if (code == 0) {
													try {
														String note = askForNote();
														nf.setContent(f, note);
													} catch (InsufficientPermissionException e) {
														e.printStackTrace();
														MessageDialog.openError(
																new Shell(),
																Messages.getString("FileToolFileUIAdapter.Error"), //$NON-NLS-1$
																Messages.getString("FileToolFileUIAdapter.ErrorCopyFile")); //$NON-NLS-1$
													}
												}
											} else if (!replaced) {
												parent.addFile(f);
											}
										} else {
											IFile requiredFile = parent
													.getFile(f.getName());
											if (requiredFile != null) {

												if (MessageDialog.openConfirm(
														new Shell(),
														Messages.getString("FileToolFileTransferDropAdapter.ReplaceFolder"), //$NON-NLS-1$
														Messages.getString("FileToolFileTransferDropAdapter.ReplaceFolderMessage"))) { //$NON-NLS-1$
													// The existing entry is deleted before the dropped
													// folder is copied in, rather than merged with it.
													parent.deleteFile(requiredFile);
													addFiles(parent, f);
												}

											} else {
												addFiles(parent, f);
											}
										}
									}
								}
							}
						});
					}

				});

	}

	private String askForNote() {
		String note = "";
		InputDialog dialog = new InputDialog(
				new Shell(), Messages.getString("FileToolFileTransferDropAdapter.Revisions"), //$NON-NLS-1$
				Messages.getString("FileToolFileTransferDropAdapter.EnterRevisionDescription"), //$NON-NLS-1$
				"", //$NON-NLS-1$
				null);
		int code = dialog.open();
		if (code == Window.OK) {
			note = dialog.getValue();
		}
		return note;
	}

	/**
	 * Recreates a local tree: a folder becomes a new child folder whose entries are added
	 * recursively, and a file is added directly. For example a folder docs holding a.txt and
	 * sub/b.txt creates docs, adds a.txt, creates sub, then adds b.txt.
	 */
	void addFiles(IFile parent, File f) {
		if (f.isDirectory()) {
			IFile folder = parent.createFolder(f.getName());
			for (File each : f.listFiles()) {
				addFiles(folder, each);
			}
		} else {
			parent.addFile(f);
		}
	}
}
