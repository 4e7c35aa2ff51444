/*
 * Shows a list of attachments in a JFace dialog and lets the user add local files, remove entries,
 * open attachments and copy them to disk. The constructor chosen sets the mode: a File list gives
 * an editable copy that okPressed writes back to that list, an IAttachment array gives a view-only
 * dialog, and an Object list is edited in place. The table reads allFiles on every refresh, so add
 * and remove change allFiles and then refresh the viewer. Selection changes rebuild selectedFiles,
 * which Remove and Save read, and addedFiles and removedFiles record edits so cancelPressed can
 * undo them.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AttachmentDialogBox extends Dialog {

	private Button btSaveAll;
	private Button btSave;
	private Button btAdd;
	private Button btRemove;
	private TableViewer files;
	private FilesContentProvider filesContentProvider;
	/**
	 * Holds only File and IAttachment objects from the current table selection;
	 * filesWidgetSelected fills it and filesWidgetUnSelected empties it.
	 */
	private ArrayList<Object> selectedFiles = new ArrayList<Object>();
	/**
	 * In the File-list mode this is the caller's own list, so the caller sees the contents
	 * okPressed writes into it after OK.
	 */
	private ArrayList<File> attachedFiles = new ArrayList<File>();
	/**
	 * Entries are File or IAttachment objects, and the table's rows come from this list.
	 */
	private ArrayList<Object> allFiles = new ArrayList<Object>();
	/**
	 * Entries taken out since the dialog opened; only cancelPressed reads it, to put them back
	 * into allFiles.
	 */
	private ArrayList<Object> removedFiles = new ArrayList<Object>();
	/**
	 * Entries added since the dialog opened; only cancelPressed reads it, to take them out of
	 * allFiles again.
	 */
	private ArrayList<Object> addedFiles = new ArrayList<Object>();
	/**
	 * Created lazily by the label provider and keyed by file extension, so all rows with the same
	 * extension share one icon image.
	 */
	public ImageRegistry imageRegistry;
	private boolean isAttachmentsEditable = false;
	/**
	 * Only the IAttachment constructor sets this; it keeps Add disabled and Remove off. With
	 * neither flag set, okPressed copies the result to attachedFiles.
	 */
	private boolean isViewable = false;
	private FileOpener opener = new FileOpener();

	protected AttachmentDialogBox(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Copies the entries into allFiles but keeps the caller's list as attachedFiles, so edits stay
	 * in the copy until OK.
	 */
	public AttachmentDialogBox(Shell shell, ArrayList<File> attachedFilesList) {
		super(shell);
		this.attachedFiles = attachedFilesList;
		for (int i = 0; i < attachedFilesList.size(); i++) {
			allFiles.add(attachedFilesList.get(i));
		}
	}

	/**
	 * View-only mode: rows come from the array and attachedFiles stays empty.
	 */
	public AttachmentDialogBox(Shell shell, IAttachment[] attachedFilesList) {
		super(shell);
		for (IAttachment eachAttachment : attachedFilesList) {
			allFiles.add(eachAttachment);
		}
		isViewable = true;
		isAttachmentsEditable = false;
	}

	/**
	 * allFiles is the caller's list, so Add and Remove change it directly; cancelPressed reverts
	 * those changes.
	 */
	public AttachmentDialogBox(Shell shell,
			ArrayList<Object> attachedFilesList,
			boolean isAttachmentsEditable) {
		super(shell);
		this.allFiles = attachedFilesList;
		this.isAttachmentsEditable = isAttachmentsEditable;
	}

	@Override
	protected void okPressed() {
		// Runs when both flags are false, that is the File-list constructor or the Object-list
		// constructor with editable false; attachedFiles is cleared and refilled so it matches
		// allFiles in order.
		if (!isAttachmentsEditable && !isViewable) {
			attachedFiles.clear();
			for (int i = 0; i < allFiles.size(); i++) {
				attachedFiles.add(((File) allFiles.get(i)));
			}
		}
		super.okPressed();
	}

	protected Control createDialogArea(Composite parent1) {
		getShell().setText(Messages.getString("AttachmentDialogBox.Attachments")); //$NON-NLS-1$
		// The button row uses a four-column grid, so the label spans the whole row and the four
		// buttons sit side by side beneath it.
		int columnCount = 4;

		// Form Attachment
		Composite attachParent = new Composite(parent1, SWT.NONE);
		GridData attachLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		attachLayoutData.horizontalSpan = columnCount;
		attachParent.setLayoutData(attachLayoutData);
		attachParent.setLayout(new GridLayout(4, false));

		Label lbAttachments = new Label(attachParent, SWT.LEFT);
		lbAttachments.setText(Messages.getString("AttachmentDialogBox.Attachments") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		lbAttachments
				.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false,
						4, 1));

		page: {
			btAdd = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			btAdd.setText(Messages.getString("AttachmentDialogBox.Add")); //$NON-NLS-1$
			btAdd.setImage(TaskUIImages.ADD_ATTACHMENTS.createImage());
			btAdd.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addWidgetSelected();
				}
			});
		}

		page: {
			btSave = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			btSave.setText(Messages.getString("AttachmentDialogBox.Save")); //$NON-NLS-1$
			btSave.setImage(TaskUIImages.SAVE_CLOSE.createImage());
			btSave.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					saveWidgetSelected(evt);
				}
			});
			// Save needs a selected row, so it starts disabled and the selection listener turns it
			// on and off.
			btSave.setEnabled(false);
		}
		page: {
			btSaveAll = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			btSaveAll.setText(Messages.getString("AttachmentDialogBox.SaveAll")); //$NON-NLS-1$
			btSaveAll.setImage(TaskUIImages.SAVE_CLOSE.createImage());
			btSaveAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					saveAllWidgetSelected(evt);
				}
			});
			// Save All needs at least one entry; removeWidgetSelected and addWidgetSelected update
			// this state later.
			if (allFiles.size() > 0) {
				btSaveAll.setEnabled(true);
			} else {
				btSaveAll.setEnabled(false);
			}
		}
		page: {
			btRemove = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			btRemove.setText(Messages.getString("AttachmentDialogBox.Remove")); //$NON-NLS-1$
			btRemove.setImage(TaskUIImages.REMOVE.createImage());

			btRemove.setEnabled(false);
			btRemove.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					removeWidgetSelected();
				}
			});
		}

		// Attachment List
		Table table = new Table(parent1, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		// The table goes into parent1, next to attachParent rather than inside it; SWT.MULTI lets
		// several rows be picked for Remove.
		this.files = new TableViewer(table);
		GridData tableData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		tableData.heightHint = 150;
		tableData.horizontalSpan = 2;
		table.setLayoutData(tableData);
		TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
		tcAlert.setText(Messages.getString("AttachmentDialogBox.Name")); //$NON-NLS-1$
		TableColumn tcTime = new TableColumn(table, SWT.LEFT);
		tcTime.setText(Messages.getString("AttachmentDialogBox.Size")); //$NON-NLS-1$
		tcAlert.setWidth(200);
		tcTime.setWidth(100);
		files.getTable().setHeaderVisible(true);

		this.filesContentProvider = new FilesContentProvider();
		files.setContentProvider(filesContentProvider);
		files.setLabelProvider(new FilesLabelProvider());
		// getElements ignores this input and returns allFiles, so a refresh is enough after any
		// change to allFiles.
		files.setInput(this.filesContentProvider);
		files.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleOpen(event);
			}
		});

		// selectedFiles is rebuilt from every element of each new selection, and saving reads only
		// index 0.
		files.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (((IStructuredSelection) event.getSelection()).size() > 0) {
					btSave.setEnabled(true);
					// In view-only mode Remove stays disabled even while a row is selected.
					if (!isViewable) {
						btRemove.setEnabled(true);
					}
					filesWidgetSelected(event);

				} else {
					btSave.setEnabled(false);
					btRemove.setEnabled(false);
					filesWidgetUnSelected(event);
				}
			}
		});

		// Sets the starting button states: Add follows the mode, and Remove waits for a selection.
		if (isViewable) {
			btAdd.setEnabled(false);
			btRemove.setEnabled(false);
		} else {
			btAdd.setEnabled(true);
			btRemove.setEnabled(false);
		}
		return attachParent;
	}

	/**
	 * Entries of other types are skipped, which lets removeWidgetSelected rely on every element
	 * being a File or an IAttachment.
	 */
	protected void filesWidgetSelected(SelectionChangedEvent event) {
		IStructuredSelection selection = (StructuredSelection) event
				.getSelection();
		selectedFiles.clear();
		for (Object obj : selection.toArray()) {
			if (obj instanceof File) {
				File new_name = (File) obj;
				selectedFiles.add(new_name);
			} else if (obj instanceof IAttachment) {
				IAttachment attach = (IAttachment) obj;
				selectedFiles.add(attach);
			}
		}
	}

	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

	/**
	 * Opens every double-clicked row; open acts only on IAttachment entries, so local File rows do
	 * nothing.
	 */
	void handleOpen(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] o = ((IStructuredSelection) selection).toArray();
			for (Object obj : o) {
				open(obj);
			}
		}
	}

	/**
	 * Hands the attachment's stream, name and the attachment itself to FileOpener; the stream is
	 * not closed here.
	 */
	public void open(Object obj) {
		if (obj instanceof IAttachment) {
			IAttachment file = (IAttachment) obj;
			InputStream inStream = file.getStream();
			opener.openFile(inStream, file.getFileName(), file);
		}
	}

	protected void removeWidgetSelected() {
		// i is never incremented: each branch removes element i, so the loop ends once
		// selectedFiles is empty. This holds only because filesWidgetSelected stores nothing but
		// File and IAttachment objects.
		for (int i = 0; i < selectedFiles.size();) {
			if (selectedFiles.get(i) instanceof File) {
				File file = (File) selectedFiles.get(i);
				allFiles.remove(file);

				// Recorded so cancelPressed can put the entry back into allFiles.
				removedFiles.add(file);
				this.filesContentProvider.remove(file);
				selectedFiles.remove(i);
				files.refresh();
			} else if (selectedFiles.get(i) instanceof IAttachment) {
				IAttachment attach = (IAttachment) selectedFiles.get(i);
				allFiles.remove(attach);

				removedFiles.add(attach);
				this.filesContentProvider.remove(attach);
				selectedFiles.remove(i);
				files.refresh();
			}
		}
		if (allFiles.size() > 0) {
			btSaveAll.setEnabled(true);
		} else {
			btSaveAll.setEnabled(false);
		}
	}

	protected void addWidgetSelected() {
		File file = null;
		// With SWT.MULTI, getFileNames returns names relative to getFilterPath, and an empty array
		// means nothing was picked.
		FileDialog dialog = new FileDialog(this.getShell(), SWT.MULTI);
		dialog.open();
		String[] fileNames = dialog.getFileNames();
		if (fileNames.length > 0) {
			for (String fileName : fileNames) {
				// A name holding a drive prefix plus separator, such as "C:\docs\a.txt", is used
				// as is; a bare name "a.txt" with filter path "/tmp" becomes "/tmp/a.txt".
				if (fileName.contains(":"
						+ System.getProperty("file.separator"))) {
					file = new File(fileName);
				} else {
					file = new File(
							dialog.getFilterPath()
									+ System.getProperty("file.separator")
									+ fileName);
				}
				if (file != null) {
					this.filesContentProvider.add(file);
					allFiles.add(file);
					addedFiles.add(file);
					files.refresh();
				}
			}
		}
		btSaveAll.setEnabled(true);
	}

	public ArrayList<File> getAttachedFiles() {
		return attachedFiles;
	}

	public ArrayList<Object> getAllAttachedFiles() {
		return allFiles;
	}

	/**
	 * Copies every entry into one chosen folder under its own name, 4096 bytes at a time. A
	 * failure on one entry is printed and the loop goes on with the next.
	 */
	protected void saveAllWidgetSelected(SelectionEvent evt) {
		DirectoryDialog dialog = new DirectoryDialog(this.getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("AttachmentDialogBox.SaveAllFiles")); //$NON-NLS-1$
		String path = dialog.open();
		// A null path means the folder dialog was cancelled, so nothing is written.
		if (path == null) {
			return;
		}
		FileOutputStream out;
		File f;
		for (int i = 0; i < allFiles.size(); i++) {
			try {
				Object obj = allFiles.get(i);
				if (obj instanceof IAttachment) {
					IAttachment attachment = (IAttachment) obj;
					String outputPath = path
							+ System.getProperty("file.separator")
							+ attachment.getFileName();
					// Attachment names come from the attachment itself, so the path is checked
					// before anything is written; a name reaching outside the folder throws
					// IOException, which the catch below prints, and only that entry is skipped.
					checkInsideFolder(path, outputPath);
					out = new FileOutputStream(outputPath);
					InputStream in = attachment.getStream();
					int size = 0;
					byte[] buffer = new byte[4096];
					int read = 0;
					do {
						read = in.read(buffer);
						if (read != -1) {
							out.write(buffer, 0, read);
							size += read;
						}

					} while (read != -1);
					out.close();
					in.close();
				} else if (obj instanceof File) {
					f = (File) obj;
					// Local files keep only the last part of their name, so the copy lands
					// directly in the chosen folder.
					String outputPath = path
							+ System.getProperty("file.separator") + f.getName();
					out = new FileOutputStream(outputPath);

					FileInputStream fin = new FileInputStream(f);
					InputStream in = fin;
					int size = 0;
					byte[] buffer = new byte[4096];
					int read = 0;
					do {
						read = in.read(buffer);
						if (read != -1) {
							out.write(buffer, 0, read);
							size += read;
						}

					} while (read != -1);
					out.close();
					in.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks up from the canonical parent of outputPath until it meets the canonical folder or runs
	 * out of parents. For folder /out, "a" gives parent /out, which passes; "sub/a" reaches /out
	 * after one step; "../x" becomes /x, climbs past / to null and throws.
	 */
	private static void checkInsideFolder(String folder, String outputPath)
			throws IOException {
		File baseDir = new File(folder).getCanonicalFile();
		File parent = new File(outputPath).getCanonicalFile().getParentFile();
		while (parent != null && !parent.equals(baseDir)) {
			parent = parent.getParentFile();
		}
		if (parent == null) {
			throw new IOException("Attachment name leaves the target folder: "
					+ outputPath);
		}
	}

	/**
	 * Save is enabled only while selectedFiles is non-empty, so index 0 exists; with several rows
	 * selected, only the first is saved. Only IAttachment entries are written, and a File
	 * selection never opens the dialog.
	 */
	protected void saveWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("AttachmentDialogBox.SaveAttachmentAsFile")); //$NON-NLS-1$
		Object obj = selectedFiles.get(0);
		if (obj instanceof IAttachment) {
			try {
				IAttachment attachment = (IAttachment) obj;
				// The stream is opened before the dialog appears, which is why the cancel branch
				// has to close it.
				InputStream in = attachment.getStream();
				String fileName = attachment.getFileName();
				dialog.setFileName(fileName);
				String outputPath = dialog.open();
				// dialog was cancelled
				if (outputPath == null) {
					in.close();
					return;
				}
				FileOutputStream out = new FileOutputStream(outputPath);
				int size = 0;
				byte[] buffer = new byte[4096];
				int read = 0;
				do {
					read = in.read(buffer);
					if (read != -1) {
						out.write(buffer, 0, read);
						size += read;
					}

				} while (read != -1);
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows always come from the outer allFiles; the ArrayList this class extends is kept in step
	 * through add and remove calls, but the viewer never reads it.
	 */
	private class FilesContentProvider extends ArrayList<Object> implements
			IStructuredContentProvider {

		private static final long serialVersionUID = 1L;

		public Object[] getElements(Object inputElement) {
			return allFiles.toArray(new Object[0]);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Only column 0 gets an icon, taken from the platform program registered for the extension
		 * and cached in imageRegistry. Two .pdf rows create one Image for the first row and reuse
		 * it for the second; when no program or image data is found, null is returned and nothing
		 * is cached, so the lookup runs again on the next call.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof File) {
					File file = (File) element;
					String extension = Util.getExtension(file.getName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}
					ImageData imageData = null;
					Program program = Program.findProgram(extension);
					imageData = program == null ? null : program.getImageData();
					if (imageData != null) {
						// Display.getCurrent() is non-null only on the UI thread, which is where
						// the viewer asks for labels.
						image = new Image(Display.getCurrent(), imageData);
						imageRegistry.put(extension, image);
					}
					return image;
				} else if (element instanceof IAttachment) {
					IAttachment attach = (IAttachment) element;
					String extension = Util.getExtension(attach.getFileName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}
					ImageData imageData = null;
					Program program = Program.findProgram(extension);
					imageData = program == null ? null : program.getImageData();
					if (imageData != null) {
						image = new Image(Display.getCurrent(), imageData);
						imageRegistry.put(extension, image);
					}
					return image;
				}
			}
			return null;
		}

		/**
		 * Column 0 is the entry's name and column 1 its size text from Util.sizeToString; any
		 * other column or element type gives null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				if (element instanceof File) {
					File file = (File) element;
					return file.getName();
				} else if (element instanceof IAttachment) {
					IAttachment attachment = (IAttachment) element;
					return attachment.getFileName();
				}
				break;
			case 1:
				if (element instanceof File) {
					File file = (File) element;
					return Util.sizeToString(file.length(), true);
				} else if (element instanceof IAttachment) {
					IAttachment attachment = (IAttachment) element;
					return Util.sizeToString(attachment.getFileSize(), true);
				}
				break;
			}
			return null;
		}

		/**
		 * Returning null keeps the table's default font for every row.
		 */
		public Font getFont(Object element) {
			return null;
		}
	}

	/**
	 * Takes added entries out and puts removed entries back so a cancelled edit leaves allFiles as
	 * it was. Through the
	 * list-taking constructors this list may be the caller's own, so restoring it matters.
	 */
	@Override
	protected void cancelPressed() {
		// Restored entries are appended, so they may sit at a different position than before;
		// remove(Object) takes out the first equal entry.
		for (int i = 0; i < removedFiles.size(); i++) {
			allFiles.add(removedFiles.get(i));
		}
		for (int i = 0; i < addedFiles.size(); i++) {
			allFiles.remove(addedFiles.get(i));
		}
		super.cancelPressed();
	}

}
