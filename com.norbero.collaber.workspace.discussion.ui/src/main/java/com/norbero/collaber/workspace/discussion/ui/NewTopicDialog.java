/*
 * Builds an SWT window that either composes a new discussion topic or shows an existing one
 * read-only. The constructor flag picks the layout: initGUI gives a subject field, an HTML body
 * editor and a list of local files the user attaches. openTopicinitGui instead shows the stored
 * subject, body and IAttachment entries, with buttons to open or save them. Both layouts share one
 * table backed by FilesContentProvider, whose list is the data itself, and selection listeners
 * copy the current selection into selectedFiles for the button handlers. showAttachments hides or
 * shows that table and lays out the composite again.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageRegistry;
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
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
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

/**
 * A JFace application window; createContents runs when the window is opened and builds one of the
 * two layouts, so the widget fields below stay null until then.
 */
public class NewTopicDialog extends ApplicationWindow {

	public static final short MESSAGE_REPLY = 0;
	public static final short MESSAGE_REPLY_TO_ALL = 1;
	public static final short MESSAGE_FORWARD = 2;
	/**
	 * Table of pending files or stored attachments; its input and content provider are both
	 * fileContentProvider.
	 */
	private TableViewer files;
	private Label attachments;
	/**
	 * Mirror of the table selection, rebuilt by the selection listeners; holds only File objects
	 * in the compose layout and any selected element in the read-only layout.
	 */
	private ArrayList<Object> selectedFiles = new ArrayList<Object>();
	/**
	 * Composite that showAttachments lays out again after toggling the table; initGUI points it at
	 * its own inner composite.
	 */
	private Composite parent;
	/**
	 * Created lazily by the label provider on first use and keyed by file extension, so each
	 * extension's icon Image is built once and then reused.
	 */
	private ImageRegistry imageRegistry;
	private Label subject_label;
	private HTMLEditor textBox;
	private Text subjectTextCtrl;
	private Button saveAndCloseButton;
	private Button cancelButton;
	private Button attachButton;
	private Button removeButton;
	/**
	 * Acts both as the table's content provider and as the backing list; code that adds or removes
	 * entries must call files.refresh() to update the table.
	 */
	private FilesContentProvider fileContentProvider;
	/**
	 * Topic being created or displayed; saveAndCloseWidgedSelected writes subject, body and
	 * attachments back into it.
	 */
	private IDiscussionTopic topic;
	/**
	 * When true, createContents builds the read-only layout instead of the compose layout.
	 */
	private boolean openExistingTopic = false;
	private Button saveAll;
	private Button save;
	private Button open;
	private FileOpener opener = new FileOpener();

	/**
	 * Extends ArrayList so the provider holds the entries itself; the viewer input is ignored.
	 */
	private class FilesContentProvider extends ArrayList<Object> implements
			IStructuredContentProvider {

		private static final long serialVersionUID = 1L;

		/**
		 * Returns a fresh array copy of the current entries on each call, so the viewer sees
		 * whatever was added or removed before the last refresh.
		 */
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

	/**
	 * Renders two columns: column 0 shows the file name with an icon, column 1 the size; File and
	 * IAttachment elements are handled alike.
	 */
	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Only column 0 gets an icon; elements of any other type get none.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof File) {
					File file = (File) element;

					// The extension is the registry key, so for example report.pdf and notes.pdf
					// share one cached image.
					String extension = Util.getExtension(file.getName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					// A cache hit returns at once and skips the program lookup.
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}

					// Asks the platform for a program associated with the extension; when none is
					// found, or it has no image data, null is returned and nothing is cached, so
					// the lookup runs again next time.
					Program program = Program.findProgram(extension);
					ImageData imageData = program == null ? null : program
							.getImageData();
					// A built Image is put into the registry, which then holds it.
					if (imageData != null) {
						image = new Image(Display.getCurrent(), imageData);
						imageRegistry.put(extension, image);
					}
					return image;

				}
				// Same lookup and caching as for File, but keyed by the attachment's stored file
				// name.
				if (element instanceof IAttachment) {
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
					ImageData imageData = program == null ? null : program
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
		 * Column 0 gives the name and column 1 a size string from Util.sizeToString; other columns
		 * or element types yield null, which shows as an empty cell.
		 */
		@Override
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
					// Size comes from the file on disk when the row is drawn, not when it was
					// attached.
					return Util.sizeToString(file.length(), true);
				} else if (element instanceof IAttachment) {
					IAttachment attachment = (IAttachment) element;
					return Util.sizeToString(attachment.getFileSize(), true);
				}
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		public Font getFont(Object element) {
			return null;
		}

	}

	/**
	 * Opens in compose mode because openExistingTopic keeps its default of false.
	 */
	public NewTopicDialog(IDiscussionTopic topic, Shell shell) {
		super(shell);
		this.topic = topic;
	}

	/**
	 * Passing true for openExistingTopic shows the topic read-only with its stored attachments.
	 */
	public NewTopicDialog(IDiscussionTopic topic, Shell shell,
			boolean openExistingTopic) {
		super(shell);
		this.topic = topic;
		this.openExistingTopic = openExistingTopic;

	}

	/**
	 * Sets the shell title according to the mode, then builds the widgets into the shell's content
	 * composite.
	 */
	@Override
	protected Control createContents(Composite parent) {
		this.parent = parent;
		// In read-only mode the parent itself is returned and kept as this.parent, so
		// showAttachments lays out that composite.
		if (openExistingTopic) {
			getShell().setText(Messages.getString("NewTopicDialog.DiscussionTopic_Collaber")); //$NON-NLS-1$
			openTopicinitGui(parent);
			return parent;
		}
		getShell().setText(Messages.getString("NewTopicDialog.NewTopic_Collaber")); //$NON-NLS-1$

		return initGUI(parent);
	}

	/**
	 * Builds a three-column grid: subject caption, subject text and Close button on the first row,
	 * then the body editor, an attachment toolbar and the attachment table, each spanning all
	 * three columns.
	 */
	private void openTopicinitGui(Composite parentComposite) {

		Composite composite = new Composite(parentComposite, SWT.NONE);
		GridLayout parentLayout = new GridLayout(3, false);
		parentLayout.horizontalSpacing = 10;
		parentLayout.verticalSpacing = 10;
		composite.setLayout(parentLayout);

		Label subject_Label = new Label(composite, SWT.NONE);
		subject_Label.setText(Messages.getString("NewTopicDialog.Subject")); //$NON-NLS-1$
		subject_Label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		Label subject_Text = new Label(composite, SWT.NONE);
		subject_Text.setText(topic.getSubject());
		GridData subject_TextData = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		subject_Text.setLayoutData(subject_TextData);

		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setImage(DiscussionUIImages.CANCEL.createImage());
		cancelButton.setText(Messages.getString("NewTopicDialog.Close")); //$NON-NLS-1$
		GridData cancelButtonData = new GridData(SWT.RIGHT, SWT.NONE, false,
				false);
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(CANCEL);
				close();

			}
		});

		// The editor is reused if it already exists and is created otherwise; its HTML is then
		// replaced with the topic's stored content.
		if (textBox == null) {
			textBox = new HTMLEditor(composite, SWT.NONE, 1);
		}
		textBox.setVisible(true);

		GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textboxLData.widthHint = 475;
		textboxLData.heightHint = 223;
		textboxLData.horizontalSpan = 3;

		textBox.setLayoutData(textboxLData);
		textBox.setHTML(topic.getMessageContent());

		Composite attachParent = new Composite(composite, SWT.NONE);
		GridData attachLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		attachLayoutData.horizontalSpan = 3;
		attachParent.setLayoutData(attachLayoutData);
		// Four columns hold the caption and the Open, Save and Save All buttons on one row.
		attachParent.setLayout(new GridLayout(4, false));

		this.attachments = new Label(attachParent, SWT.LEFT);
		this.attachments
				.setText(Messages.getString("NewTopicDialog.Attachments")); //$NON-NLS-1$

		open = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		open.setImage(DiscussionUIImages.OPEN.createImage());
		open.setText(Messages.getString("NewTopicDialog.Open")); //$NON-NLS-1$
		open.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
		open.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				openWidgetSelected(evt);
			}
		});
		// Open and Save start disabled and are enabled by the table selection listener, so their
		// handlers run only with at least one row selected.
		open.setEnabled(false);

		save = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		save.setImage(DiscussionUIImages.SAVE_CLOSE.createImage());
		save.setText(Messages.getString("NewTopicDialog.Save")); //$NON-NLS-1$
		save.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		save.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveWidgetSelected(evt);
			}
		});
		save.setEnabled(false);

		saveAll = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		saveAll.setImage(DiscussionUIImages.SAVEALL.createImage());
		saveAll.setText(Messages.getString("NewTopicDialog.SaveAll")); //$NON-NLS-1$
		saveAll.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		saveAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveAllWidgetSelected(evt);
			}
		});
		// Save All needs no selection and is enabled whenever the topic has any attachment.
		if (topic.getAttachments().length > 0) {
			saveAll.setEnabled(true);
		} else {
			saveAll.setEnabled(false);
		}

		Table table = new Table(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		files = new TableViewer(table);
		GridData tableData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		tableData.heightHint = 50;
		tableData.horizontalSpan = 3;
		table.setLayoutData(tableData);
		TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
		tcAlert.setText(Messages.getString("NewTopicDialog.Name")); //$NON-NLS-1$
		TableColumn tcTime = new TableColumn(table, SWT.LEFT);
		tcTime.setText(Messages.getString("NewTopicDialog.Size")); //$NON-NLS-1$
		tcAlert.setWidth(200);
		tcTime.setWidth(100);
		files.getTable().setHeaderVisible(true);
		fileContentProvider = new FilesContentProvider();
		files.setContentProvider(fileContentProvider);
		files.setLabelProvider(new FilesLabelProvider());
		files.setInput(fileContentProvider);
		IAttachment[] topicAttachments = topic.getAttachments();
		// Clears the list before loading the topic's attachments.
		fileContentProvider.clear();
		for (IAttachment attachment : topicAttachments) {
			fileContentProvider.add(attachment);
		}
		if (topicAttachments.length == 0) {
			showAttachments(false);
		} else {
			files.refresh();
			showAttachments(true);
		}
		// Keeps Open and Save in step with the selection and copies every selected element into
		// selectedFiles.
		files.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// For example, selecting two rows enables both buttons and stores both
				// attachments; clearing the selection disables them and empties selectedFiles.
				if (((IStructuredSelection) event.getSelection()).size() > 0) {
					open.setEnabled(true);
					save.setEnabled(true);
					filesWidgetSelected(event);
				} else {
					open.setEnabled(false);
					save.setEnabled(false);
					filesWidgetUnSelected(event);
				}
			}
		});
		composite.layout();
	}

	/**
	 * Builds the compose layout in a new inner composite and returns it; any exception during
	 * building is printed and the partly built composite is still returned.
	 */
	private Control initGUI(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		// showAttachments lays out this inner composite, which directly holds the table.
		this.parent = composite;
		// The three-column grid below places subject, editor and table across all three columns,
		// and places the attachments caption with the Attach and Remove buttons on one row.
		try {

			GridLayout parentLayout = new GridLayout(3, false);
			composite.setLayout(parentLayout);
			GridData parentData = new GridData(GridData.FILL_HORIZONTAL);
			composite.setLayoutData(parentData);

			subject_label = new Label(composite, SWT.NONE);
			subject_label.setText(Messages.getString("NewTopicDialog.Subject")); //$NON-NLS-1$
			GridData subjectLabelData = new GridData(SWT.LEFT, SWT.BOTTOM, true,
					false, 3, 1);
			subject_label.setLayoutData(subjectLabelData);

			subjectTextCtrl = new Text(composite, SWT.BORDER);
			GridData subjectTextData = new GridData(GridData.FILL_HORIZONTAL);
			subjectTextData.horizontalSpan = 3;
			subjectTextCtrl.setLayoutData(subjectTextData);

			if (openExistingTopic) {
				subjectTextCtrl.setText(topic.getSubject());
				subjectTextCtrl.setEnabled(false);
			} else {
				subjectTextCtrl.setEnabled(true);
			}

			textBox = new HTMLEditor(composite, SWT.NONE, 1);
			GridData textBoxData = new GridData(SWT.FILL, SWT.FILL, true, true);
			textBoxData.horizontalSpan = 3;
			textBoxData.heightHint = 223;
			textBoxData.widthHint = 475;
			this.textBox.setLayoutData(textBoxData);

			String reply = topic.getMessageContent();

			if (openExistingTopic) {
				this.textBox.setHTML(reply);
			}

			this.attachments = new Label(composite, SWT.LEFT);
			GridData attachmentData = new GridData(SWT.FILL, 0, true, false);
			attachmentData.heightHint = 20;
			this.attachments
					.setText(Messages.getString("NewTopicDialog.Attachments")); //$NON-NLS-1$
			this.attachments.setLayoutData(attachmentData);

			attachButton = new Button(composite, SWT.NONE);
			attachButton.setImage(DiscussionUIImages.ATTACHMENT.createImage());
			attachButton.setText(Messages.getString("NewTopicDialog.Attach")); //$NON-NLS-1$
			GridData attchButtonData = new GridData(SWT.END, 0,
					true, false);
			attachButton.setLayoutData(attchButtonData);
			attachButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT.MULTI lets the user pick several files; if the dialog is cancelled, the
					// loop below adds nothing but the table is still shown.
					FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
					dialog.open();
					String[] fileNames = dialog.getFileNames();
					if (fileNames.length > 0) {
						for (String name : fileNames) {
							File file = null;
							// Names containing a colon followed by the file separator are treated
							// as full paths; any other name is joined to the dialog's filter
							// directory, e.g. filter path C:\docs and name a.txt give
							// C:\docs\a.txt.
							if (name.contains(":" //$NON-NLS-1$
									+ System.getProperty("file.separator"))) { //$NON-NLS-1$
								file = new File(name);
							} else {
								// Builds the path from the system separator so the join follows
								// the platform's path format.
								file = new File(dialog.getFilterPath()
										+ System.getProperty("file.separator") + name); //$NON-NLS-1$
							}
							if (file != null) {
								fileContentProvider.add(file);
								files.refresh();
							}
						}
					}
					// The table stays shown after the dialog closes, even when no file was added.
					showAttachments(true);
				}

			});
			removeButton = new Button(composite, SWT.NONE);
			removeButton.setImage(DiscussionUIImages.REMOVE.createImage());
			removeButton.setText(Messages.getString("NewTopicDialog.Remove")); //$NON-NLS-1$
			GridData removeButtonData = new GridData(SWT.RIGHT, SWT.NONE, false,
					false);
			removeButton.setLayoutData(removeButtonData);
			removeButton.setEnabled(false);
			removeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Removes each selected file from the list; after a successful removal the
					// entry leaves selectedFiles too, so i is stepped back so the element shifted
					// into slot i is not skipped.
					for (int i = 0; i < selectedFiles.size(); i++) {
						File file = (File) selectedFiles.get(i);
						if (fileContentProvider.remove(file)) {
							selectedFiles.remove(file);
							// Entries that were not in the list stay in selectedFiles and the loop
							// moves past them.
							i--;
						}
					}
					files.refresh();
					// The table is hidden again once the last file has been removed.
					showAttachments(fileContentProvider.size() > 0);
				}
			});

			// Up to 100 pixels tall with scroll bars; it starts hidden in compose mode until a
			// file is added.
			Table table = new Table(composite, SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.BORDER);
			GridData tableData = new GridData(SWT.FILL, 0, true, false);
			tableData.horizontalSpan = 3;
			tableData.heightHint = 100;
			table.setLayoutData(tableData);
			files = new TableViewer(table);
			TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
			tcAlert.setText(Messages.getString("NewTopicDialog.Name")); //$NON-NLS-1$
			TableColumn tcTime = new TableColumn(table, SWT.LEFT);
			tcTime.setText(Messages.getString("NewTopicDialog.Size")); //$NON-NLS-1$
			tcAlert.setWidth(200);
			tcTime.setWidth(100);
			GridData viewerData = new GridData(SWT.FILL, 0, true, false, 3, 1);
			viewerData.horizontalAlignment = SWT.FILL;

			files.getControl().setLayoutData(viewerData);
			files.getTable().setHeaderVisible(true);

			fileContentProvider = new FilesContentProvider();
			files.setContentProvider(fileContentProvider);
			files.setLabelProvider(new FilesLabelProvider());
			files.setInput(fileContentProvider);

			// Only File elements are copied into selectedFiles, which lets the Remove handler cast
			// every entry to File.
			files.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					StructuredSelection selection = (StructuredSelection) event
							.getSelection();
					if (selection.size() > 0) {
						removeButton.setEnabled(true);
						// The old selection is dropped before copying; when the selection becomes
						// empty only the button is disabled and selectedFiles keeps its last
						// contents.
						selectedFiles.clear();
						for (Object obj : selection.toArray()) {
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

			saveAndCloseButton = new Button(composite, SWT.NONE);
			if (openExistingTopic) {
				saveAndCloseButton.setVisible(false);
			}
			saveAndCloseButton.setImage(DiscussionUIImages.SAVE_CLOSE
					.createImage());
			saveAndCloseButton.setText(Messages.getString("NewTopicDialog.SaveAndclose")); //$NON-NLS-1$
			GridData saveButtonData = new GridData(SWT.END, 0,
					true, false, 2, 1);
			saveAndCloseButton.setLayoutData(saveButtonData);
			saveAndCloseButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					saveAndCloseWidgedSelected(e);
				}

			});

			cancelButton = new Button(composite, SWT.NONE);
			cancelButton.setImage(DiscussionUIImages.CANCEL.createImage());
			cancelButton.setText(Messages.getString("NewTopicDialog.Cancel")); //$NON-NLS-1$
			GridData cancelButtonData = new GridData(SWT.RIGHT, SWT.NONE, false,
					false);
			cancelButton.setLayoutData(cancelButtonData);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setReturnCode(CANCEL);
					close();
				}

			});

			if (openExistingTopic) {
				attachButton.setEnabled(false);
			} else {
				attachButton.setEnabled(true);
				showAttachments(false);
			}
			if (openExistingTopic) {
				IAttachment[] attachments2 = topic.getAttachments();
				for (IAttachment eachAttachment : attachments2) {
					fileContentProvider.add(eachAttachment);
				}
				files.refresh();
			}
			composite.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return composite;
	}

	/**
	 * Writes subject and body into the topic, attaches the listed files in compose mode, then
	 * closes with OK; if subject and body are both empty, the user is asked first and answering No
	 * leaves the window open with nothing saved.
	 */
	protected void saveAndCloseWidgedSelected(SelectionEvent e) {
		// Both must be empty for the warning; a subject with an empty body saves without asking.
		if (subjectTextCtrl.getText().equals("") //$NON-NLS-1$
				&& textBox.getHTML().equals("")) { //$NON-NLS-1$
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING
					| SWT.YES | SWT.NO);
			msg.setMessage(Messages.getString("NewTopicDialog.SaveEmptyTopicMessage")); //$NON-NLS-1$
			msg.setText(Messages.getString("NewTopicDialog.Warning")); //$NON-NLS-1$
			int response = msg.open();
			if (response == SWT.NO) {
				return;
			}
		}

		topic.setSubject(subjectTextCtrl.getText());
		String message = textBox.getHTML();
		topic.setMessageContent(message);
		// In compose mode the list holds only File objects added by Attach or drop, so each cast
		// succeeds; they are attached in list order.
		if (!openExistingTopic) {
			for (int i = 0; i < fileContentProvider.size(); i++) {
				topic.attachFile((File) fileContentProvider.get(i));
			}
		}
		// The return code lets the caller tell a save from Cancel, which sets CANCEL.
		setReturnCode(OK);
		close();
	}

	protected void fromNameLinkSelected(SelectionEvent e) {

	}

	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

	/**
	 * Opens every selected row, not just the first; rows that are not IAttachment are ignored by
	 * open.
	 */
	protected void openWidgetSelected(SelectionEvent evt) {
		ISelection selection = files.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object[] objs = ss.toArray();

			for (Object obj : objs) {
				open(obj);
			}
			return;
		}

	}

	/**
	 * Hands the attachment's stream, name and object to the shared FileOpener; any other object is
	 * ignored.
	 */
	public void open(Object obj) {
		if (obj instanceof IAttachment) {
			IAttachment file = (IAttachment) obj;
			InputStream inStream = file.getStream();
			opener.openFile(inStream, file.getFileName(), file);
		}
	}

	/**
	 * Saves only the first selected attachment: the save dialog is prefilled with its stored name
	 * and the stream is copied to the chosen path in 4096-byte chunks.
	 */
	protected void saveWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("NewTopicDialog.SaveAttachment")); //$NON-NLS-1$
		// Save is enabled only while rows are selected, so selectedFiles has at least one element
		// here.
		Object obj = selectedFiles.get(0);
		if (obj instanceof IAttachment) {
			InputStream in;
			FileOutputStream out;
			try {
				IAttachment attachment = (IAttachment) obj;
				in = attachment.getStream();
				String fileName = attachment.getFileName();
				dialog.setFileName(fileName);
				// A null path means the dialog was cancelled and nothing is written.
				String outputPath = dialog.open();
				if (outputPath != null) {
					out = new FileOutputStream(outputPath);

					int size = 0;
					byte[] b = new byte[4096];
					int read = 0;
					// Copies until read returns -1; only the bytes actually read are written, so a
					// final short chunk, e.g. 1000 bytes, is written as 1000 bytes.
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
	 * Copies each attachment in the list into a directory the user picks; the directory dialog
	 * opens again for every attachment, and cancelling it stops the remaining ones.
	 */
	protected void saveAllWidgetSelected(SelectionEvent evt) {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("NewTopicDialog.SaveAllFiles")); //$NON-NLS-1$
		for (int i = 0; i < fileContentProvider.size(); i++) {
			InputStream in;
			FileOutputStream out;
			try {
				Object obj = fileContentProvider.get(i);
				if (!(obj instanceof IAttachment)) {
					continue;
				}
				IAttachment attachment = (IAttachment) obj;
				// With three attachments the user is asked three times and can send each one to a
				// different directory.
				String path = dialog.open();
				if (path != null) {
					String outputPath;
					// The stored file name is resolved against the chosen directory and the result
					// is checked before anything is written.
					File outputFile = new File(path, attachment.getFileName());
					// Names that resolve outside the directory, e.g. ../x.txt, are skipped and the
					// next attachment is processed.
					if (!isInsideDirectory(new File(path), outputFile)) {
						continue;
					}
					outputPath = outputFile.getPath();
					out = new FileOutputStream(outputPath);

					in = attachment.getStream();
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
				} else {
					// A cancelled dialog ends the whole loop, so later attachments are not saved.
					break;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and, where the file system supports it,
	 * symbolic links, so the check applies to the real target.
	 */
	private static boolean isInsideDirectory(File directory, File file)
			throws IOException {
		String directoryPath = directory.getCanonicalPath();
		// Adds a trailing separator so a sibling with a shared prefix does not match, e.g.
		// /data/out does not contain /data/outside/a.txt.
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath += File.separator;
		}
		// Canonical paths are built without the file existing, so a new output file can be checked
		// before it is created.
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	private void initDragAndDrop() {
		initDrop();
	}

	private void initDrop() {
	}

	/**
	 * Adds every dropped path as a File entry, showing the table first and refreshing after each
	 * add.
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
	 * Setting exclude on the table's GridData makes GridLayout give it no space when hidden;
	 * parent.layout() then moves the other widgets to match.
	 */
	private void showAttachments(boolean show) {
		if (show) {
			GridData gd = (GridData) files.getControl().getLayoutData();
			// The layout data must be a GridData, which both builders set on the table.
			gd.exclude = false;
			files.getControl().setVisible(true);
			parent.layout();
		} else {
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = true;
			files.getControl().setVisible(false);
			parent.layout();
		}
	}

	/**
	 * Reads the subject field, which only the compose layout creates.
	 */
	public String getSubject() {
		return subjectTextCtrl.getText();
	}

	public String getContent() {
		return textBox.getHTML();
	}

	/**
	 * Copies every selected element, whatever its type, into selectedFiles for the read-only
	 * layout's Open and Save handlers.
	 */
	private void filesWidgetSelected(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		selectedFiles.clear();
		for (Object obj : selection.toArray()) {
			selectedFiles.add(obj);
		}
	}
}
