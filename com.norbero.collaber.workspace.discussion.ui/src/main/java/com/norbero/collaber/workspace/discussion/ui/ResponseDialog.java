/*
 * A window for writing a reply to a discussion topic. The upper pane of a vertical sash holds a
 * subject prefilled from the parent topic, an HTML editor for the body, and an attachment table;
 * the lower pane shows the parent's message read-only. Files added with the attach button or
 * through doDropFiles go into one list, which is both the table's content provider and its input,
 * and table selection fills selectedFiles, which drives the remove button. On save, the subject,
 * the HTML body and every listed file are written into the response topic and the window closes
 * with OK; cancel closes it with CANCEL. Two further handlers copy attachment streams to disk
 * through save dialogs.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DropTargetEvent;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ResponseDialog extends ApplicationWindow {
	public static final short MESSAGE_REPLY = 0;
	public static final short MESSAGE_REPLY_TO_ALL = 1;
	public static final short MESSAGE_FORWARD = 2;

	private TableViewer files;
	private Label attachments;

	/**
	 * Holds the File objects currently selected in the table. The selection listener rebuilds it
	 * on each change, and the remove handler drains it.
	 */
	private ArrayList<Object> selectedFiles = new ArrayList<Object>();

	/**
	 * Created lazily by the label provider. It caches one icon per file extension, so every
	 * attachment with the same extension reuses one Image.
	 */
	private ImageRegistry imageRegistry;
	private Label subject_label;

	private HTMLEditor textBox;
	private Text subjectTextCtrl;

	private Button saveAndCloseButton;
	private Button cancelButton;
	private Button attachButton;
	private Button removeButton;

	private HTMLViewer messageViewer;
	private FilesContentProvider fileContentProvider;

	/**
	 * The response topic is filled in only by saveAndCloseWidgetSelected. The parent topic
	 * supplies the prefilled subject and the quoted message.
	 */
	private IDiscussionTopic response;
	private IDiscussionTopic parentTopic;
	private Composite composite;

	/**
	 * Set only by the attach handler and shared across its loop. It holds the most recently chosen
	 * file.
	 */
	private File file;

	/**
	 * The list is the viewer's model. getElements ignores the input argument and returns an array
	 * copy of the current entries, so files.refresh() picks up any add or remove done on the list
	 * directly.
	 */
	private class FilesContentProvider extends ArrayList<Object> implements
			IStructuredContentProvider {
		private static final long serialVersionUID = 1L;

		@Override
		public Object[] getElements(Object inputElement) {
			return toArray(new Object[0]);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Only column 0 gets an icon. Files and attachments are handled alike, keyed by the
		 * extension of their name.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof File) {
					// Get the icon representing the file's extension
					File file = (File) element;
					String extension = Util.getExtension(file.getName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					// A cache hit returns at once. On a miss, the icon of the program registered
					// for the extension is used.
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}
					Program program = Program.findProgram(extension);
					ImageData imageData = (program == null) ? null : program
							.getImageData();
					// When no program or no image data is found, null is returned and nothing is
					// cached, so the lookup runs again for the next element with that extension.
					if (imageData != null) {
						image = new Image(Display.getCurrent(), imageData);
						imageRegistry.put(extension, image);
					}
					return image;
				} else if (element instanceof IAttachment) {
					// Get the icon representing the attachment's extension
					IAttachment attach = (IAttachment) element;
					String extension = Util.getExtension(attach.getFileName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}
					Program program = Program.findProgram(extension);
					ImageData imageData = (program == null) ? null : program
							.getImageData();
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
		 * Column 0 shows the name and column 1 the size formatted by Util.sizeToString. Any other
		 * column, or an element that is neither a File nor an IAttachment, yields null.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			String columnText = null;
			switch (columnIndex) {
			case 0:
				if (element instanceof File) {
					File file = (File) element;
					columnText = file.getName();
				} else if (element instanceof IAttachment) {
					IAttachment attachment = (IAttachment) element;
					columnText = attachment.getFileName();
				}
				break;
			case 1:
				if (element instanceof File) {
					File file = (File) element;
					columnText = Util.sizeToString(file.length(), true);
				} else if (element instanceof IAttachment) {
					IAttachment attachment = (IAttachment) element;
					columnText = Util.sizeToString(attachment.getFileSize(),
							true);
				}
				break;
			}
			return columnText;
		}

		@Override
		public Font getFont(Object element) {
			return null;
		}

	}

	public ResponseDialog(IDiscussionTopic response, IDiscussionTopic parent,
			Shell shell) {
		super(shell);
		this.response = response;
		this.parentTopic = parent;
	}

	/**
	 * Sets the window title before building the widgets.
	 */
	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("ResponseDialog.Response_Collaber")); //$NON-NLS-1$
		return initGUI(parent);
	}

	/**
	 * Builds the layout: comp holds the sash form above a button row, and the form holds the
	 * editing composite above the message viewer. The inner editing composite is returned, not
	 * comp. Any exception during the build is printed, and whatever was built so far is still
	 * returned.
	 */
	private Control initGUI(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		SashForm form = new SashForm(comp, SWT.VERTICAL);

		GridLayout formLayout = new GridLayout(1, false);
		form.setLayout(formLayout);
		GridData formData = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		form.setLayoutData(formData);

		Composite composite = new Composite(form, SWT.NONE);
		this.composite = composite;
		try {
			// A three-column grid. The subject, editor and table span all three columns, while the
			// attachments label and the attach and remove buttons share one row.
			GridLayout parentLayout = new GridLayout(3, false);
			composite.computeSize(300, 500, true);
			composite.setLayout(parentLayout);
			GridData parentData = new GridData(SWT.FILL, SWT.FILL, true, true);
			composite.setLayoutData(parentData);

			{

				subject_label = new Label(composite, SWT.NONE);
				subject_label.setText(Messages.getString("ResponseDialog.Subject")); //$NON-NLS-1$
				GridData subjectLabelData = new GridData(SWT.LEFT, SWT.NONE,
						true, false, 3, 1);
				subject_label.setLayoutData(subjectLabelData);

				subjectTextCtrl = new Text(composite, SWT.BORDER);
				GridData subjectTextData = new GridData(GridData.FILL_HORIZONTAL);
				subjectTextData.horizontalSpan = 3;
				subjectTextCtrl.setLayoutData(subjectTextData);
				// The subject is the localized reply prefix followed by the parent topic's
				// subject.
				subjectTextCtrl.setText(Messages
						.getString("ResponseDialog.RE") + parentTopic.getSubject()); //$NON-NLS-1$

				textBox = new HTMLEditor(composite, SWT.NONE, 1);

				GridData textBoxData = new GridData(GridData.FILL, GridData.FILL, true,
						true);
				textBoxData.horizontalSpan = 3;
				textBoxData.heightHint = 223;
				textBoxData.widthHint = 475;
				textBox.setLayoutData(textBoxData);

				attachments = new Label(composite, SWT.LEFT);
				GridData attachmentData = new GridData(SWT.FILL, SWT.NONE,
						true, false);
				attachmentData.heightHint = 20;
				attachments.setText(Messages.getString("ResponseDialog.Attachment")); //$NON-NLS-1$
				attachments.setLayoutData(attachmentData);

				attachButton = new Button(composite, SWT.NONE);
				attachButton.setImage(DiscussionUIImages.ATTACHMENT
						.createImage());
				attachButton.setText(Messages.getString("ResponseDialog.Attach")); //$NON-NLS-1$
				GridData attchButtonData = new GridData(SWT.END, SWT.NONE,
						true, false);
				attachButton.setLayoutData(attchButtonData);
				attachButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						FileDialog dialog = new FileDialog(getShell(),
								SWT.MULTI);
						dialog.open();
						// The returned names are relative to the filter path. An empty array, as
						// after cancelling the dialog, ends the handler with nothing added.
						String[] fileName = dialog.getFileNames();
						if (fileName.length > 0) {
							for (String name : fileName) {
								// Names that already carry a drive prefix are absolute
								if (name.contains(":" //$NON-NLS-1$
										+ System.getProperty("file.separator"))) { //$NON-NLS-1$
									file = new File(name);
								} else {
									// The name is joined to the filter path with the platform
									// separator. For example, filter path /tmp and name a.txt give
									// /tmp/a.txt on a system whose separator is /.
									file = new File(dialog.getFilterPath()
											+ System
													.getProperty("file.separator") //$NON-NLS-1$
											+ name);
								}

								if (file != null) {
									fileContentProvider.add(file);
									showAttachments(true);
									files.refresh();
								}
							}
						} else {
							return;
						}
					}
				});

				removeButton = new Button(composite, SWT.NONE);
				removeButton.setImage(DiscussionUIImages.REMOVE.createImage());
				removeButton.setText(Messages.getString("ResponseDialog.Remove")); //$NON-NLS-1$
				// Starts disabled. The selection listener enables it only while at least one row
				// is selected.
				removeButton.setEnabled(false);
				GridData removeButtonData = new GridData(SWT.RIGHT, SWT.NONE,
						false, false);
				removeButton.setLayoutData(removeButtonData);
				removeButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Each selected file removed from the list is also dropped from
						// selectedFiles, and i is stepped back so the next entry, now shifted into
						// slot i, is not skipped. For example, with [a, b] removing a at i=0 sets
						// i to -1, and the loop then checks b at 0. An entry the list no longer
						// holds is kept and stepped over. The table is hidden once it has no rows.
						for (int i = 0; i < selectedFiles.size(); i++) {
							File file = (File) selectedFiles.get(i);
							if (fileContentProvider.remove(file)) {
								selectedFiles.remove(i);
								i--;
								files.refresh();
								if (files.getTable().getItemCount() == 0) {
									showAttachments(false);
								}
							}
						}
					}
				});

				Table table = new Table(composite, SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.MULTI);

				GridData tableData = new GridData(GridData.FILL, SWT.NONE, true,
						false);
				tableData.horizontalSpan = 3;
				tableData.heightHint = 70;
				table.setLayoutData(tableData);

				// The table needs its two columns and the content and label providers set before
				// setInput, so the first render has something to draw.
				files = new TableViewer(table);

				TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
				tcAlert.setText(Messages.getString("ResponseDialog.Name")); //$NON-NLS-1$
				TableColumn tcTime = new TableColumn(table, SWT.LEFT);
				tcTime.setText(Messages.getString("ResponseDialog.Size")); //$NON-NLS-1$
				tcAlert.setWidth(200);
				tcTime.setWidth(100);

				files.getTable().setHeaderVisible(true);

				fileContentProvider = new FilesContentProvider();
				files.setContentProvider(fileContentProvider);
				FilesLabelProvider filesLabelProvider = new FilesLabelProvider();
				files.setLabelProvider(filesLabelProvider);
				files.setInput(fileContentProvider);

				files.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// The selection is rebuilt from scratch on every change. Only File
						// elements are copied into selectedFiles, although any non-empty selection
						// enables remove.
						IStructuredSelection selection = (StructuredSelection) event
								.getSelection();
						selectedFiles.clear();
						if (selection.size() > 0) {
							removeButton.setEnabled(true);
							for (java.lang.Object obj : selection.toArray()) {
								if (obj instanceof File) {
									File selectedFile = (File) obj;
									selectedFiles.add(selectedFile);
								}
							}
						} else {
							removeButton.setEnabled(false);
						}
					}
				});

				// This runs during the first build, before the attach handler can have set file,
				// so the table normally starts hidden.
				if (file != null) {
					showAttachments(true);
				} else {
					showAttachments(false);
				}

				messageViewer = new HTMLViewer(form, SWT.NONE, 0);
				GridData messageViewerData = new GridData(GridData.FILL_BOTH);
				messageViewerData.widthHint = 100;
				messageViewer.setVisible(true);
				messageViewer.setLayoutData(messageViewerData);
				// The parent's stored content is wrapped in an html/body frame before it is handed
				// to the viewer.
				String message = "<html><body>" //$NON-NLS-1$
						+ parentTopic.getMessageContent() + "</body></html>"; //$NON-NLS-1$
				messageViewer.setHTML(message);

				final Composite btComp = new Composite(comp, SWT.NONE);
				GridLayout btLayout = new GridLayout(2, false);
				btComp.setLayout(btLayout);
				btComp.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
						false));

				saveAndCloseButton = new Button(btComp, SWT.NONE);
				saveAndCloseButton.setImage(DiscussionUIImages.SAVE_CLOSE
						.createImage());
				saveAndCloseButton.setText(Messages.getString("ResponseDialog.SaveAndClose")); //$NON-NLS-1$
				GridData saveButtonData = new GridData(SWT.END, SWT.NONE,
						true, false, 1, 1);
				saveAndCloseButton.setLayoutData(saveButtonData);
				saveAndCloseButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						saveAndCloseWidgetSelected(e);
					}
				});

				cancelButton = new Button(btComp, SWT.NONE);
				cancelButton.setImage(DiscussionUIImages.CANCEL.createImage());
				cancelButton.setText(Messages.getString("ResponseDialog.Cancel")); //$NON-NLS-1$
				GridData cancelButtonData = new GridData(SWT.RIGHT, SWT.NONE,
						false, false);
				cancelButton.setLayoutData(cancelButtonData);
				cancelButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setReturnCode(IDialogConstants.CANCEL_ID);
						close();
					}
				});

			}
			// The editing pane gets five sixths of the sash height and the quoted message one
			// sixth.
			form.setWeights(new int[] { 5, 1 });
			form.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return composite;
	}

	/**
	 * Warns only when both the subject and the body are empty. Answering No returns and leaves the
	 * window open; answering Yes saves the empty response.
	 */
	protected void saveAndCloseWidgetSelected(SelectionEvent e) {
		if (subjectTextCtrl.getText().equals("") //$NON-NLS-1$
				&& textBox.getHTML().equals("")) { //$NON-NLS-1$
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING
					| SWT.YES | SWT.NO);
			msg.setMessage(Messages.getString("ResponseDialog.SaveEmptyTopicMessage")); //$NON-NLS-1$
			msg.setText(Messages.getString("ResponseDialog.Warning")); //$NON-NLS-1$
			if (msg.open() == SWT.NO) {
				return;
			}
		}
		response.setSubject(subjectTextCtrl.getText());
		response.setMessageContent(textBox.getHTML());
		// Every entry is cast to File. In the code here, files enter the list only through the
		// attach handler and doDropFiles, and both add File objects.
		for (int i = 0; i < fileContentProvider.size(); i++) {
			response.attachFile((File) fileContentProvider.get(i));
		}
		setReturnCode(IDialogConstants.OK_ID);
		close();
	}

	protected void fromNameLinkSelected(SelectionEvent e) {
	}

	/**
	 * Empties the selection list without touching the table or the remove button.
	 */
	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

	protected void openWidgetSelected(SelectionEvent evt) {

	}

	/**
	 * Handles only the first entry of selectedFiles, and only when it is an IAttachment. The
	 * attachment's stream is opened before the save dialog; if the dialog is cancelled, the stream
	 * is closed and nothing is written.
	 */
	protected void saveWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(),
				SWT.SAVE);
		dialog.setText(Messages.getString("ResponseDialog.SaveAttachment")); //$NON-NLS-1$
		java.lang.Object obj = selectedFiles.get(0);
		if (obj instanceof IAttachment) {
			try {
				IAttachment attachment = (IAttachment) obj;
				InputStream in = attachment.getStream();
				String fileName = attachment.getFileName();
				dialog.setFileName(fileName);
				String outputPath = dialog.open();
				if (outputPath == null) {
					in.close();
					return;
				}
				FileOutputStream out = new FileOutputStream(outputPath);
				int size = 0;
				byte[] b = new byte[4096];
				int read = 0;
				// Copies in 4096-byte chunks until read returns -1, then closes the output before
				// the input.
				do {
					read = in.read(b);
					if (read != -1) {
						out.write(b, 0, read);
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
	 * The directory dialog opens once for each attachment in the list. Cancelling any of these
	 * prompts stops the whole loop, and attachments already written stay on disk.
	 */
	protected void saveAllWidgetSelected(SelectionEvent evt) {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("ResponseDialog.SaveAllFiles")); //$NON-NLS-1$

		for (int i = 0; i < fileContentProvider.size(); i++) {
			try {
				java.lang.Object obj = fileContentProvider.get(i);
				if (obj instanceof IAttachment) {
					IAttachment attachment = (IAttachment) obj;
					String path = dialog.open();
					if (path == null) {
						return;
					}
					// Both paths are made canonical before they are compared. An attachment whose
					// name resolves to the chosen directory itself, or to a path outside it, is
					// skipped and the loop moves on.
					File outputDir = new File(path).getCanonicalFile();
					File outputFile = new File(outputDir,
							attachment.getFileName()).getCanonicalFile();
					if (outputFile.equals(outputDir)
							|| !outputFile.toPath().startsWith(
									outputDir.toPath())) {
						continue;
					}
					FileOutputStream out = new FileOutputStream(outputFile);
					InputStream in = attachment.getStream();
					int size = 0;
					byte[] b = new byte[4096];
					int read = 0;
					do {
						read = in.read(b);
						if (read != -1) {
							out.write(b, 0, read);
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
	 * Each dropped path is added as a File entry without any check that it exists. The table is
	 * shown and refreshed once per path.
	 */
	public void doDropFiles(DropTargetEvent event, String[] selection) {
		for (int i = 0; i < selection.length; i++) {
			String fileName = selection[i];
			File file = new File(fileName);
			if (file != null) {
				showAttachments(true);
				fileContentProvider.add(file);
				files.refresh();
			}
		}
	}

	/**
	 * Setting exclude on the GridData takes the hidden table out of the grid, so it leaves no
	 * empty gap. composite.layout() is needed for the change in visibility and exclusion to take
	 * effect.
	 */
	private void showAttachments(boolean show) {
		if (show) {
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = false;
			files.getControl().setVisible(true);
			composite.layout();
		} else {
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = true;
			files.getControl().setVisible(false);
			composite.layout();
		}
	}

}
