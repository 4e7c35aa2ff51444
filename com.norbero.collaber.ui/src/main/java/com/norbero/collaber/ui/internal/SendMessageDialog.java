/*
 * Provides a JFace window that either shows a received message read-only or composes a new
 * message, reply, reply-to-all or forward. initGUI picks the read-only layout (fromInitGui) only
 * when a message was given without a mode, and the compose layout (toInitGui) otherwise. The
 * view-mode Forward, Reply to all and Reply buttons hide the current controls and build the
 * compose layout inside the same composite, reusing the one HTMLEditor. Shared state links the
 * steps: listOfReceivers gathers recipients, filesContentProvider holds the File and IAttachment
 * rows of the attachment table, and selectedFiles mirrors the table selection. sendWidgetSelected
 * then builds an IMessage through the identity, attaches the table rows, sends it and closes the
 * window.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.internal.util.Util;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.views.MessageFileTransferDropAdapter;
import com.norbero.collaber.ui.widgets.HTMLEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class SendMessageDialog extends ApplicationWindow {
	// for File.separator
	private static String FS = System.getProperty("file.separator");
	/**
	 * Values for the messageType argument of the five-argument constructor; any other value sets
	 * no mode flag, so a window built with a message opens in the read-only layout.
	 */
	public static final short MESSAGE_REPLY = 0;
	public static final short MESSAGE_REPLY_TO_ALL = 1;
	public static final short MESSAGE_FORWARD = 2;
	/**
	 * Message being viewed or answered; null means a fresh message, and initGUI then always builds
	 * the compose layout.
	 */
	private IMessage msg;
	private IIdentity identity;
	private boolean check;
	private Combo contactsCombo;
	private Button send;
	private Button cancel;
	private TableViewer files;
	private Button remove;
	private Button attach;
	/**
	 * Copy of the current table selection, refilled by filesWidgetSelected and cleared by
	 * filesWidgetUnSelected; saveWidgetSelected and removeWidgetSelected work from this list
	 * rather than asking the viewer.
	 */
	private ArrayList<Object> selectedFiles = new ArrayList<Object>();
	/**
	 * Preset recipients. When non-empty, toInitGui adds each of them to listOfReceivers and locks
	 * the combo to their joined aliases; the empty default lets the length check in toInitGui run
	 * for constructors that set no contacts.
	 */
	private IContact[] contact = new IContact[0];
	private Link addmore;
	/**
	 * Recipients of the outgoing message. It is filled by the reply constructor cases and buttons,
	 * by toInitGui from contact, by addmoreWidgetSelected, and at send time from the combo
	 * selection when still empty.
	 */
	private ArrayList<IContact> listOfReceivers = new ArrayList<IContact>();
	private Display display;
	private Label from_toContactName;
	/**
	 * Created on first use by FilesLabelProvider; caches one icon per file extension so the image
	 * for an extension is built once and shared by all rows with that extension.
	 */
	private ImageRegistry imageRegistry;
	private Button replyToAll;
	private Button forward;
	/**
	 * Mode flags set by the constructor or by the view-mode buttons; initGUI, toInitGui and
	 * sendWidgetSelected branch on them, and sendWidgetSelected tests reply-to-all first, then
	 * forward, then reply.
	 */
	private boolean isForward = false;
	private boolean isreply = false;
	private Link from_fromName;
	private Label to_fromName;
	private Button save;
	private Button saveAll;
	private Button open;
	private Composite composite;
	/**
	 * Single HTML editor shared by both layouts; when the read-only layout created it, toInitGui
	 * moves and reuses it instead of creating a second editor.
	 */
	private HTMLEditor textBox;
	/**
	 * Serves as both content provider and input of the files viewer, since the provider is the row
	 * list itself; it holds File objects attached or dropped locally and IAttachment objects from
	 * a received or forwarded message.
	 */
	private FilesContentProvider filesContentProvider;
	private boolean isReplyToAll;
	/**
	 * Read from the plugin preference store by every constructor except the one taking a Shell;
	 * when false, reply and reply-to-all start with an empty body instead of the quoted original.
	 */
	private boolean includeHistory = false;
	private FileOpener opener = new FileOpener();

	/**
	 * The provider is its own model: getElements ignores the input and returns the list's current
	 * contents, so callers add or remove rows on the provider and then refresh the viewer.
	 */
	private class FilesContentProvider extends ArrayList<Object> implements
			IStructuredContentProvider {

		private static final long serialVersionUID = 1L;

		public Object[] getElements(Object inputElement) {
			return toArray(new Object[0]);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Renders the attachment table's two columns, name and size, for both File and IAttachment
	 * rows; getFont returns null so every row uses the table's default font.
	 */
	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Only column 0 gets an icon. It comes from the program the platform associates with the
		 * extension and is cached in imageRegistry under that extension, so a second .pdf row
		 * reuses the first row's image; when no program or image data is found, null is returned
		 * and nothing is cached, so the lookup is repeated next time.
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
					Program program = Program.findProgram(extension);
					ImageData imageData = program == null ? null : program
							.getImageData();
					if (imageData != null) {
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
		 * Column 0 shows the file name and column 1 the size formatted by Util.sizeToString; any
		 * other column or element type yields null. For a File the size is read from disk on each
		 * call, and File.length gives 0 for a file that no longer exists.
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
					return Util
							.sizeToString(attachment.getFileSize(), true);
				}
				break;
			}
			return null;
		}

		public Font getFont(Object element) {
			return null;
		}
	}

	/**
	 * New message to preset contacts with an explicit parent shell; unlike the other constructors
	 * it does not read the includeHistory preference, which therefore stays false.
	 */
	public SendMessageDialog(Shell shell, IIdentity identity, IContact[] con) {
		super(shell);
		this.contact = con;
		this.identity = identity;
	}

	/**
	 * New message without preset recipients; toInitGui fills the To combo with aliases of space
	 * members and contacts.
	 */
	public SendMessageDialog(IIdentity identity) {
		super(null);
		this.identity = identity;
		IPreferenceStore pref = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		includeHistory = pref.getBoolean("includeHistory"); //$NON-NLS-1$
	}

	/**
	 * New message to the given contacts; toInitGui joins their aliases into one locked combo
	 * entry.
	 */
	public SendMessageDialog(IIdentity identity, IContact[] contacts) {
		super(null);
		this.contact = contacts;
		this.identity = identity;
		IPreferenceStore pref = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		includeHistory = pref.getBoolean("includeHistory"); //$NON-NLS-1$
	}

	/**
	 * With a message and no mode, initGUI builds the read-only layout.
	 */
	public SendMessageDialog(IIdentity identity, IMessage msg) {
		super(null);
		this.msg = msg;
		this.identity = identity;
		IPreferenceStore pref = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		includeHistory = pref.getBoolean("includeHistory"); //$NON-NLS-1$
	}

	/**
	 * Chooses the mode from messageType. Reply adds only the sender; reply-to-all adds the sender
	 * followed by each To contact whose ID differs from the identity's, so the user does not write
	 * to themselves, e.g. a message from A to me, B and C gives receivers A, B, C; forward adds
	 * nobody and leaves the choice to the combo or the add-more dialog.
	 */
	public SendMessageDialog(IIdentity identity, IMessage msg,
			short messageType) {
		super(null);
		this.msg = msg;
		this.identity = identity;
		IPreferenceStore pref = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		includeHistory = pref.getBoolean("includeHistory"); //$NON-NLS-1$

		switch (messageType) {
		case MESSAGE_REPLY:
			isreply = true;
			IContact contactToWhomReplyShouldBeSent = msg.getFrom();
			listOfReceivers.add(contactToWhomReplyShouldBeSent);
			break;
		case MESSAGE_REPLY_TO_ALL:
			isReplyToAll = true;
			listOfReceivers.add(msg.getFrom());
			for (IContact contact : msg.getTo()) {
				if (!identity.getID().equals(contact.getID())) {
					listOfReceivers.add(contact);
				}
			}
			break;
		case MESSAGE_FORWARD:
			isForward = true;
			break;
		}
	}

	/**
	 * Called by JFace while the window is built; the title set here can be replaced by the layout
	 * builders, as fromInitGui does.
	 */
	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("SendMessageDialog.SendMessageLbl")); //$NON-NLS-1$
		return initGUI(parent);
	}

	/**
	 * Keeps the root composite in a field because the view-mode buttons later rebuild the compose
	 * layout inside it; only a message without any mode flag gets the read-only layout.
	 */
	private Control initGUI(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		this.composite = composite;
		if (this.msg == null | isreply | isForward | isReplyToAll) {
			toInitGui(composite);
		} else {
			fromInitGui(composite);
		}
		return composite;
	}

	/**
	 * Builds the read-only layout on a three-column grid: rows for sender, recipients and date,
	 * the body spanning all columns, an attachment toolbar, the attachment table and an action
	 * bar. Any exception while building is printed and the partly built layout stays as it is.
	 */
	private void fromInitGui(Composite parent) {
		try {
			getShell().setText(Messages.getString("SendMessageDialog.ViewMessageLbl")); //$NON-NLS-1$
			GridLayout parentLayout = new GridLayout(3, false);
			parentLayout.horizontalSpacing = 10;
			parentLayout.verticalSpacing = 10;
			parent.setLayout(parentLayout);

			Label from_fromLabel = new Label(parent, SWT.NONE);
			from_fromLabel.setText(Messages.getString("SendMessageDialog.FromLbl")); //$NON-NLS-1$

			// The sender is shown as a link; clicking it opens the property dialog for that
			// contact through fromNameLinkSelected.
			from_fromName = new Link(parent, SWT.NONE);
			from_fromName.setText("<a>" //$NON-NLS-1$
					+ msg.getFrom().getAlaise() + "</a>"); //$NON-NLS-1$
			GridData fromNameLabelData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			fromNameLabelData.horizontalSpan = 2;
			from_fromName.setLayoutData(fromNameLabelData);
			from_fromName.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fromNameLinkSelected(e);
				}
			});

			Label from_toLabel = new Label(parent, SWT.NONE);
			from_toLabel.setText(Messages.getString("SendMessageDialog.ToLbl")); //$NON-NLS-1$

			from_toContactName = new Label(parent, SWT.NONE);
			// Recipient names from getName are joined with a comma and no space, e.g. Ann and Bo
			// give "Ann,Bo"; the compose layout lists aliases from getAlaise instead.
			StringBuffer sb = new StringBuffer();
			IContact[] contacts = msg.getTo();
			for (int i = 0; i < contacts.length; i++) {
				sb.append(contacts[i].getName());
				if (i != (contacts.length - 1)) {
					sb.append(","); //$NON-NLS-1$
				}
			}
			from_toContactName.setText(sb.toString());
			from_toContactName.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false, 2, 1));

			Label from_dateLabel = new Label(parent, SWT.NONE);
			from_dateLabel.setText(Messages.getString("SendMessageDialog.SentOn")); //$NON-NLS-1$

			Label from_dateLabel1 = new Label(parent, SWT.NONE);
			// String concatenation renders the date with its toString form and prints the text
			// null when no date is set.
			from_dateLabel1.setText(msg.getDate() + ""); //$NON-NLS-1$
			from_dateLabel1.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false, 2, 1));

			// The editor is created only when none exists yet, so a later rebuild reuses the same
			// widget.
			if (textBox == null) {
				textBox = new HTMLEditor(parent, SWT.NONE, 1);
			}
			textBox.setVisible(true);
			GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
			textboxLData.widthHint = 500;
			textboxLData.heightHint = 223;
			textboxLData.horizontalSpan = 3;
			textBox.setLayoutData(textboxLData);
			textBox.setHTML(msg.getMessageContent());
			
			Composite attachParent = new Composite(parent, SWT.NONE);
			GridData attachLayoutData = new GridData(SWT.FILL, SWT.UP, true,
					false);
			attachLayoutData.horizontalSpan = 3;
			attachParent.setLayoutData(attachLayoutData);
			attachParent.setLayout(new GridLayout(4, false));
			
			Label attachments = new Label(attachParent, SWT.LEFT);
			attachments.setText(Messages.getString("SendMessageDialog.AttachmentsLbl")); //$NON-NLS-1$
			
			// Open and Save start disabled and are switched by the selection listener further
			// down; Save All depends only on whether the message has attachments.
			open = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			open.setImage(CollaberUiImages.OPEN.createImage());
			open
					.setText(Messages.getString("SendMessageDialog.OpenLbl")); //$NON-NLS-1$
			open.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
			open.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					openWidgetSelected(evt);
				}
			});
			open.setEnabled(false);
			
			save = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			save.setImage(CollaberUiImages.SAVE_CLOSE.createImage());
			save.setText(Messages.getString("SendMessageDialog.SaveLbl")); //$NON-NLS-1$
			save.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
			save.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					saveWidgetSelected(evt);
				}
			});
			save.setEnabled(false);
			
			saveAll = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			saveAll.setImage(CollaberUiImages.SAVEALL.createImage());
			saveAll.setText(Messages.getString("SendMessageDialog.SaveAllLbl")); //$NON-NLS-1$
			saveAll.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
			
			saveAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					saveAllWidgetSelected(evt);
				}
			});
			if (msg.getAttachments().length > 0) {
				saveAll.setEnabled(true);
			}else{
				saveAll.setEnabled(false);
			}
			
			Table table = new Table(parent, SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.BORDER);

			files = new TableViewer(table);
			GridData tableData = new GridData(SWT.FILL, SWT.BOTTOM, true,
					false);
			tableData.heightHint = 50;
			tableData.horizontalSpan = 3;
			table.setLayoutData(tableData);

			TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
			tcAlert.setText(Messages.getString("SendMessageDialog.NameLbl")); //$NON-NLS-1$
			TableColumn tcTime = new TableColumn(table, SWT.LEFT);
			tcTime.setText(Messages.getString("SendMessageDialog.SizeLbl")); //$NON-NLS-1$
			tcAlert.setWidth(200);
			tcTime.setWidth(100);
			files.getTable().setHeaderVisible(true);
			filesContentProvider = new FilesContentProvider();
			files.setContentProvider(filesContentProvider);
			files.setLabelProvider(new FilesLabelProvider());
			files.setInput(filesContentProvider);

			// The table is filled with the message's IAttachment objects; with none, the table is
			// excluded from the grid instead of being shown empty.
			IAttachment[] at = msg.getAttachments();
			filesContentProvider.clear();
			for (IAttachment attachment : at) {
				filesContentProvider.add(attachment);
			}
			if (at.length == 0) {
				showAttachments(false);
			} else {
				files.refresh();
			}

			// A non-empty selection enables Open and Save and copies the selection into
			// selectedFiles, which saveWidgetSelected reads; an empty one disables both and clears
			// that list.
			files.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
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

			Composite buttonParent = new Composite(parent, SWT.NONE);
			GridData buttonLayoutData = new GridData(SWT.FILL, SWT.UP, true,
					false);
			buttonLayoutData.horizontalSpan = 3;
			buttonParent.setLayoutData(buttonLayoutData);
			buttonParent.setLayout(new GridLayout(5, false));

			// Action bar: Forward, Reply to all and Reply rebuild this window in compose mode and
			// Close closes it. In this layout the send field holds the Reply button, whereas in
			// the compose layout it holds the real Send button.
			forward = new Button(buttonParent, SWT.PUSH | SWT.CENTER);
			forward.setImage(CollaberUiImages.FORWARD.createImage());
			forward
					.setText(Messages.getString("SendMessageDialog.ForwardLbl")); //$NON-NLS-1$
			forward.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true,
					false));
			forward.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					forwardWidgetSelected(evt);
				}
			});
			replyToAll = new Button(buttonParent, SWT.PUSH | SWT.CENTER);
			replyToAll.setImage(CollaberUiImages.REPLY_ALL.createImage());
			replyToAll.setText(Messages
					.getString("SendMessageDialog.ReplyToAllLbl")); //$NON-NLS-1$
			replyToAll.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false,
					false));
			replyToAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					replyToALLWidgetSelected(evt);
				}
			});
			send = new Button(buttonParent, SWT.PUSH | SWT.CENTER);
			send.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
			send.setImage(CollaberUiImages.REPLY.createImage());
			send.setText(Messages.getString("SendMessageDialog.ReplyLbl")); //$NON-NLS-1$
			send.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					replyWidgetSelected(evt);
				}
			});

			cancel = new Button(buttonParent, SWT.PUSH | SWT.CENTER | SWT.CANCEL);
			cancel.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
			cancel.setImage(CollaberUiImages.CANCEL.createImage());
			cancel.setText(Messages.getString("SendMessageDialog.CloseLbl")); //$NON-NLS-1$
			cancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					cancelWidgetSelected(evt);
				}
			});
			parent.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the workbench properties dialog against a one-off selection provider whose selection is
	 * always the message sender; its listener methods stay empty because the provider is used once
	 * and its selection never changes.
	 */
	protected void fromNameLinkSelected(SelectionEvent e) {
		PropertyDialogAction  dialog = new PropertyDialogAction(new SameShellProvider(getShell()),new ISelectionProvider(){

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public ISelection getSelection() {
				return new StructuredSelection(msg.getFrom());
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public void setSelection(ISelection selection) {
			}});
		dialog.run();
	}

	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

	/**
	 * Reads the viewer's selection directly rather than selectedFiles and opens each selected row
	 * in turn.
	 */
	protected void openWidgetSelected(SelectionEvent evt) {
		ISelection selection = files.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] objs = ((IStructuredSelection) selection).toArray();
			for (Object obj : objs) {
				open(obj);
			}
		}
	}

	/**
	 * Only IAttachment rows are opened, through FileOpener with the attachment's stream and name;
	 * File rows are ignored.
	 */
	public void open(Object obj) {
		if (obj instanceof IAttachment) {
			IAttachment file = (IAttachment) obj;
			InputStream inStream = file.getStream();
			opener.openFile(inStream, file.getFileName(), file);
		}
	}

	/**
	 * Shows one save dialog per selected attachment, prefilled with its file name, and copies the
	 * stream to the chosen path in 4096-byte chunks. Cancelling any dialog returns at once, so
	 * later selected attachments are not saved; an I/O error on one attachment is printed and the
	 * loop moves on to the next.
	 */
	protected void saveWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog
				.setText(Messages
						.getString("SendMessageDialog.SaveAttachmentsAsFileLbl")); //$NON-NLS-1$
		for (int x = 0; x < selectedFiles.size(); x++) {
			Object obj = selectedFiles.get(x);
			if (obj instanceof IAttachment) {
				try {
					IAttachment attachment = (IAttachment) obj;
					InputStream in = attachment.getStream();
					String fileName = attachment.getFileName();
					dialog.setFileName(fileName);
					String outputPath = dialog.open();
					if (outputPath != null) {
						FileOutputStream out = new FileOutputStream(
								outputPath);
						int size = 0;
						byte[] b = new byte[1024 * 4];
						int read = 0;
						// read returns -1 at end of stream, and only the bytes actually read are
						// written, so a final partial chunk of 1000 bytes writes 1000 bytes, not
						// 4096.
						do {
							read = in.read(b);
							if (read != -1) {
								out.write(b, 0, read);
								size += read;
							}
						} while (read != -1);
						out.close();
						in.close();
					}else{
						return;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks for one directory and writes every IAttachment row into it under its own name; File
	 * rows are skipped. A null result means the dialog was cancelled, and FileOutputStream
	 * replaces any existing file with the same name. An error on one attachment is printed and the
	 * loop continues with the next.
	 */
	protected void saveAllWidgetSelected(SelectionEvent evt) {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
		dialog
				.setText(Messages.getString("SendMessageDialog.SaveAllFilesLbl")); //$NON-NLS-1$
		String path = dialog.open();
		if (path == null) {
			return;
		}
		for (int i = 0; i < filesContentProvider.size(); i++) {
			try {
				Object obj = filesContentProvider.get(i);
				if (obj instanceof IAttachment) {
					IAttachment attachment = (IAttachment) obj;
					// keep only the last path element so the file stays in the chosen folder
					String fileName = attachment.getFileName();
					if (fileName != null) {
						fileName = new File(fileName).getName();
					}
					// For example, directory /tmp and attachment name a/b.txt give /tmp plus FS
					// plus b.txt.
					String outputPath = path + FS + fileName;
					FileOutputStream out = new FileOutputStream(outputPath);
					InputStream in = attachment.getStream();
					int size = 0;
					byte[] b = new byte[1024 * 4];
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
	 * Switches into forward mode by hiding the read-only controls and building the compose layout
	 * in the same composite; toInitGui then loads the original attachments into the new table.
	 */
	protected void forwardWidgetSelected(SelectionEvent evt) {
		this.isForward = true;
		removeChildren(composite);
		toInitGui(composite);
	}

	/**
	 * Controls are hidden and excluded from the grid rather than disposed, so the shared
	 * HTMLEditor survives for toInitGui to show again; the other hidden controls remain children
	 * of the composite and take no space.
	 */
	private void removeChildren(Composite parent) {
		for (Control c : parent.getChildren()) {
			c.setVisible(false);
			Object obj = c.getLayoutData();
			if (obj instanceof GridData) {
				GridData gd = (GridData) obj;
				gd.exclude = true;
			}
		}
	}

	/**
	 * Adds the sender and each To contact other than the identity to listOfReceivers, hides the
	 * read-only controls with the same steps as removeChildren, builds the compose layout, then
	 * replaces the combo contents with the joined aliases and disables it.
	 */
	protected void replyToALLWidgetSelected(SelectionEvent evt) {
		isReplyToAll = true;
		listOfReceivers.add(msg.getFrom());
		for (IContact contact : msg.getTo()) {
			if (!identity.getID().equals(contact.getID())) {
				listOfReceivers.add(contact);
			}
		}

		for (Control c : composite.getChildren()) {
			c.setVisible(false);
			Object obj = c.getLayoutData();
			if (obj instanceof GridData) {
				GridData gd = (GridData) obj;
				gd.exclude = true;
			}
		}
		toInitGui(composite);
		// For example, receivers with aliases a, b and c give the single combo entry "a,b,c".
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < listOfReceivers.size(); i++) {
			buff.append(listOfReceivers.get(i).getAlaise());
			if (i != listOfReceivers.size() - 1) {
				buff.append(","); //$NON-NLS-1$
			}
		}
		contactsCombo.removeAll();
		contactsCombo.add(buff.toString());
		contactsCombo.select(0);
		contactsCombo.setEnabled(false);
	}

	/**
	 * Targets only the sender; after toInitGui the combo is reset to that one alias and locked,
	 * and sending uses listOfReceivers, which already holds the sender.
	 */
	protected void replyWidgetSelected(SelectionEvent evt) {
		isreply = true;
		IContact contactToWhomReplyShouldBeSent = msg.getFrom();
		listOfReceivers.add(contactToWhomReplyShouldBeSent);
		removeChildren(composite);
		toInitGui(composite);
		contactsCombo.removeAll();
		contactsCombo.add(contactToWhomReplyShouldBeSent.getAlaise());
		contactsCombo.select(0);
		contactsCombo.setEnabled(false);
	}

	/**
	 * Builds the compose layout: From and To rows with the add-more link, the shared HTML editor,
	 * an attachment toolbar and table with file drop support, and the Send and Cancel bar. It then
	 * sets up recipients: preset contacts are joined and locked, otherwise the combo offers
	 * aliases of space members and contacts. Errors are printed and the partly built layout is
	 * kept.
	 */
	private void toInitGui(Composite parent) {
		try {
			getShell().setText(Messages.getString("SendMessageDialog.SendMessageLbl")); //$NON-NLS-1$
			GridLayout parentLayout = new GridLayout(3, false);

			Label to_FromLabel = new Label(parent, SWT.NONE);
			to_FromLabel.setText(Messages.getString("SendMessageDialog.FromLbl")); //$NON-NLS-1$

			to_fromName = new Label(parent, SWT.NONE);
			GridData label3LData = new GridData(SWT.FILL, SWT.NONE, true, false);
			label3LData.horizontalSpan = 2;
			to_fromName.setLayoutData(label3LData);

			Label to_toLabel = new Label(parent, SWT.NONE);
			to_toLabel.setText(Messages.getString("SendMessageDialog.ToLbl")); //$NON-NLS-1$

			// Read-only, so the user can pick only from the listed aliases or the joined entry set
			// by the reply or add-more paths.
			contactsCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			contactsCombo.setEnabled(true);
			// Picking an entry enables Send when it started disabled because the combo had no
			// selection.
			contactsCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					if (contactsCombo.getSelectionIndex() != -1
							&& !send.isEnabled()) {

						send.setEnabled(true);
					}
				}

			});
			addmore = new Link(parent, SWT.NONE);
			addmore
					.setText(Messages.getString("SendMessageDialog.AddMoreLbl")); //$NON-NLS-1$
			addmore.setEnabled(true);
			addmore.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					addmoreWidgetSelected(evt);
				}
			});
			// On first creation the editor is added after the add-more link, so the grid places it
			// on the next row; the branch then fills the combo and the body for the current mode.
			if (textBox == null) {
				textBox = new HTMLEditor(parent, SWT.NONE,  1);
				GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
				textboxLData.widthHint = 460;
				textboxLData.heightHint = 223;
				textboxLData.horizontalSpan = 3;
				textBox.setLayoutData(textboxLData);
				if (isreply) {
					String[] names = contactsCombo.getItems();
					// In reply mode the combo is still empty at this point, so it receives the
					// joined receiver aliases and that entry is selected.
					if (names.length == 0) {
						StringBuffer buff = new StringBuffer();
						for (int i = 0; i < listOfReceivers.size(); i++) {
							buff.append(listOfReceivers.get(i).getAlaise());
							if (i != listOfReceivers.size() - 1) {
								buff.append(","); //$NON-NLS-1$
							}
						}
						contactsCombo.add(buff.toString());
						contactsCombo.select(0);
					}
					int index = 0;
					boolean check = false;
					for (int i = 0; i < names.length; i++) {
						if (names[i].equals(msg.getFrom().getAlaise())) {
							index = i;
							check = true;
							break;
						}
					}
					if (check) {
						contactsCombo.select(index);
					}
					contactsCombo.setEnabled(false);
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();

					// The WriteLbl message is formatted with the sender alias and the previous
					// content; it becomes the body only when includeHistory is set.
					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					if (includeHistory) {
						textBox.setHTML(reply);
					} else {
						textBox.setHTML(""); //$NON-NLS-1$
					}
					textBox.setEnabled(true);
					textBox.setFocus();
				} else if (isReplyToAll) {
					StringBuffer buff = new StringBuffer();
					for (int i = 0; i < listOfReceivers.size(); i++) {
						buff.append(listOfReceivers.get(i).getAlaise());
						if (i != listOfReceivers.size() - 1) {
							buff.append(","); //$NON-NLS-1$
						}
					}
					contactsCombo.removeAll();
					contactsCombo.add(buff.toString());
					contactsCombo.select(0);
					contactsCombo.setEnabled(false);
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();

					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					if (includeHistory) {
						textBox.setHTML(reply);
					} else {
						textBox.setHTML(""); //$NON-NLS-1$
					}
					textBox.setEnabled(true);
					textBox.setFocus();
				} else if (isForward) {
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();
					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					textBox.setHTML(reply);
					textBox.setEnabled(true);
					textBox.setFocus();
				}
			} else {
				// The editor already exists from the read-only layout, so it is moved right after
				// the add-more link in child order to take the same grid position as a new one,
				// then given fresh layout data and made visible again after removeChildren hid it.
				textBox.moveBelow(addmore);
				GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
				textboxLData.widthHint = 460;
				textboxLData.heightHint = 223;
				textboxLData.horizontalSpan = 3;
				textBox.setLayoutData(textboxLData);
				textBox.setVisible(true);
				textBox.setEnabled(true);
				if (isreply) {
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();
					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					if (includeHistory) {
						textBox.setHTML(reply);
					} else {
						textBox.setHTML(""); //$NON-NLS-1$
					}
					textBox.setFocus();
				} else if (isReplyToAll) {
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();
					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					if (includeHistory) {
						textBox.setHTML(reply);
					} else {
						textBox.setHTML(""); //$NON-NLS-1$
					}
					textBox.setFocus();
				} else if (isForward) {
					String previousMessage = msg.getMessageContent();
					String contactName = msg.getFrom().getAlaise();
					String reply = Messages.getString(
							"SendMessageDialog.WriteLbl", contactName, //$NON-NLS-1$
							previousMessage);
					// In this branch forward follows includeHistory like the reply modes.
					if (includeHistory) {
						textBox.setHTML(reply);
					} else {
						textBox.setHTML(""); //$NON-NLS-1$
					}
					textBox.setFocus();
				}
			}
			Composite attachParent = new Composite(parent, SWT.NONE);
			GridData attachLayoutData = new GridData(SWT.FILL, SWT.UP, true,
					false);
			attachLayoutData.horizontalSpan = 3;
			attachParent.setLayoutData(attachLayoutData);
			attachParent.setLayout(new GridLayout(4, false));
			
			Label attachments = new Label(attachParent, SWT.LEFT);
			attachments.setText(Messages.getString("SendMessageDialog.AttachmentsLbl")); //$NON-NLS-1$

			attach = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			attach.setImage(CollaberUiImages.ATTACH.createImage());
			attach
					.setText(Messages.getString("SendMessageDialog.AttachmentLbl")); //$NON-NLS-1$
			attach
					.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
			attach.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					attachWidgetSelected(evt);
				}
			});
			remove = new Button(attachParent, SWT.PUSH | SWT.CENTER);
			remove.setImage(CollaberUiImages.CLOSE.createImage());
			remove
					.setText(Messages.getString("SendMessageDialog.RemoveLbl")); //$NON-NLS-1$
			remove.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					removeWidgetSelected(evt);
				}
			});
			remove.setEnabled(false);
			

			GridData filesLData = new GridData(SWT.FILL, SWT.BOTTOM, true,
					false);
			filesLData.widthHint = 354;
			filesLData.heightHint = 59;
			filesLData.horizontalSpan = 3;
			Table table = new Table(parent, SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.BORDER);
			files = new TableViewer(table);
			TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
			tcAlert.setText(Messages.getString("SendMessageDialog.NameLbl")); //$NON-NLS-1$
			TableColumn tcTime = new TableColumn(table, SWT.LEFT);
			tcTime.setText(Messages.getString("SendMessageDialog.SizeLbl")); //$NON-NLS-1$
			tcAlert.setWidth(200);
			tcTime.setWidth(100);
			table.setHeaderVisible(true);
			table.setLayoutData(filesLData);

			// A non-empty selection enables Remove and records the rows for removeWidgetSelected;
			// an empty one disables it and clears that list.
			files.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					if (((IStructuredSelection) event.getSelection()).size() > 0) {
						remove.setEnabled(true);
						filesWidgetSelected(event);
					} else {
						remove.setEnabled(false);
						filesWidgetUnSelected(event);
					}
				}

			});

			// A fresh provider replaces the one from the read-only layout, so its rows are not
			// carried over; only forward mode reloads the message's attachments.
			filesContentProvider = new FilesContentProvider();
			files.setContentProvider(filesContentProvider);
			files.setLabelProvider(new FilesLabelProvider());
			files.setInput(filesContentProvider);
			filesContentProvider.clear();
			boolean attachsPresent = false;
			if (isForward) {
				IAttachment[] at = msg.getAttachments();
				for (int i = 0; i < at.length; i++) {
					filesContentProvider.add(at[i]);
					attachsPresent = true;
				}
			}
			// Without attachments the table is excluded from the grid until a file is attached or
			// dropped, which calls showAttachments(true).
			if (attachsPresent) {
				files.refresh();
			} else {
				showAttachments(false);
			}
			// Must run after the viewer exists, because drop support is attached to files.
			initDragAndDrop();
			
			Composite buttonParent = new Composite(parent, SWT.NONE);
			GridData buttonLayoutData = new GridData(SWT.RIGHT, SWT.UP, true,
					false);
			buttonLayoutData.horizontalSpan = 3;
			buttonParent.setLayoutData(buttonLayoutData);
			buttonParent.setLayout(new GridLayout(4, false));

			// Send is created before Cancel, which fixes their left-to-right order in the bar; its
			// label and listener are set after Cancel is built.
			send = new Button(buttonParent, SWT.PUSH | SWT.CENTER);
			send.setImage(CollaberUiImages.SEND.createImage());

			cancel = new Button(buttonParent, SWT.PUSH | SWT.CENTER | SWT.CANCEL);
			cancel.setImage(CollaberUiImages.CANCEL.createImage());
			cancel
					.setText(Messages.getString("SendMessageDialog.CancelLbl")); //$NON-NLS-1$
			cancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					cancelWidgetSelected(evt);
				}
			});

			send.setText(Messages.getString("SendMessageDialog.SendLbl")); //$NON-NLS-1$

			send.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					sendWidgetSelected(evt);
				}
			});
			// Preset contacts are each added to listOfReceivers and their aliases joined into one
			// locked combo entry, e.g. Ann and Bo become "Ann,Bo".
			if (this.contact.length != 0) {
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < this.contact.length; i++) {
					listOfReceivers.add(this.contact[i]);
					buff.append(this.contact[i].getAlaise());
					if (i != this.contact.length - 1) {
						buff.append(","); //$NON-NLS-1$
					}
				}
				contactsCombo.removeAll();
				contactsCombo.add(buff.toString());
				contactsCombo.select(0);
				contactsCombo.setEnabled(false);
			} else {
				// Otherwise the combo lists space member aliases first, then contact aliases,
				// skipping the identity's own name and any alias already present, compared without
				// case; a member Bob and a contact bob give one entry, Bob.
				for (ISpace space : identity.getSpaces()) {
					IMember[] members = space.getMembers();
					for (IMember member : members) {
						boolean donotHas = true;
						String name = member.getContact().getAlaise();
						if (!identity.getName().equalsIgnoreCase(name)) {
							for (int k = 0; k < contactsCombo.getItemCount(); k++) {
								if (contactsCombo.getItem(k).equalsIgnoreCase(
										name)) {
									donotHas = false;
									break;
								}
							}
							if (donotHas) {
								contactsCombo.add(name);
							}
						}
					}
				}
				IContact[] contacts = identity.getContacts();
				for (IContact contact : contacts) {
					boolean donotHas = true;
					if (!identity.getName().equalsIgnoreCase(contact.getAlaise())) {

						for (int i = 0; i < contactsCombo.getItemCount(); i++) {
							if (contactsCombo.getItem(i).equalsIgnoreCase(
									contact.getAlaise())) {
								donotHas = false;
								break;
							}
						}
						if (donotHas) {
							contactsCombo.add(contact.getAlaise());
						}
					}
				}
				// Selects the first entry; an empty combo is left without a selection, and Send is
				// disabled below.
				contactsCombo.select(0);
			}
			to_fromName.setText(identity.getName());
			// Send stays enabled when a recipient is selected or in a reply mode; otherwise it
			// starts disabled until the combo listener or the add-more dialog enables it.
			if (contactsCombo.getSelectionIndex() != -1 || isreply || isReplyToAll) {
			} else {
				send.setEnabled(false);
			}
			// The three-column grid is applied only after every child exists, then the composite
			// is laid out.
			parent.setLayout(parentLayout);
			parent.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDragAndDrop() {
		initDrop();		
	}

	/**
	 * Accepts only file transfers dropped on the table, for copy, move, link and default
	 * operations, through a DelegatingDropAdapter that holds one MessageFileTransferDropAdapter
	 * bound to the viewer and this window.
	 */
	private void initDrop() {
		int ops = DND.DROP_COPY | DND.DROP_DEFAULT | DND.DROP_MOVE
				| DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { FileTransfer.getInstance() };
		@SuppressWarnings("restriction")
		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] { new MessageFileTransferDropAdapter(
				files, this) };

		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		for (TransferDropTargetListener dropListener : dropListeners) {
			ddropAdaper.addDropTargetListener(dropListener);
		}
		files.addDropSupport(ops, transfers, ddropAdaper);
	}

	/**
	 * Each chosen name is taken as a full path when it contains a colon followed by the separator;
	 * otherwise it is joined to the dialog's filter path, e.g. a.txt in /home/u gives
	 * /home/u/a.txt. Each file is added as a row, and the table is shown and refreshed.
	 */
	private void attachWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
		dialog.open();
		String[] fileName = dialog.getFileNames();
		if (fileName.length > 0) {
			String szFilePath;
			for (String fileN : fileName) {
				if (fileN.contains(":" + System.getProperty("file.separator"))) {
					szFilePath = fileN;
				} else {
					szFilePath = dialog.getFilterPath()
							+ System.getProperty("file.separator") + fileN;
				}
				File file = new File(szFilePath);
				if (file != null) {
					showAttachments(true);
					filesContentProvider.add(file);
					files.refresh();
				}
			}
		}
	}

	/**
	 * Removes each selected row from the provider, matched with equals; when removal succeeds the
	 * row is also dropped from selectedFiles and the index steps back so the element shifted into
	 * that slot is not skipped. If the table ends up empty, it is excluded from the grid.
	 */
	private void removeWidgetSelected(SelectionEvent evt) {
		for (int i = 0; i < selectedFiles.size(); i++) {
			Object file = selectedFiles.get(i);
			if (filesContentProvider.remove(file)) {
				selectedFiles.remove(i);
				i -= 1;
			}
		}
		files.refresh();
		if (files.getTable().getItemCount() == 0) {
			showAttachments(false);
		}
	}

	/**
	 * Branches on mode: reply-to-all, forward, reply, then new message. Each path asks for
	 * confirmation when the trimmed HTML is empty, fills listOfReceivers from the combo selection
	 * if it is still empty, creates the message through the identity, adds every table row as an
	 * attachment, sends it and closes the window. Any exception is printed and the window stays
	 * open.
	 */
	private void sendWidgetSelected(SelectionEvent evt) {
		if (isReplyToAll) {
			try {
				HTMLEditor editor = textBox;
				String text = editor.getHTML();
				// Because of the short-circuit, the question only appears for empty text;
				// answering no abandons the send and leaves the window open.
				if (!text.trim().equals("")
						|| MessageDialog
								.openQuestion(
										getShell(),
										Messages
												.getString("SendMessageDialog.EmptyMessageTxt"), //$NON-NLS-1$
										Messages
												.getString("SendMessageDialog.InfoSendMessageWOContent"))) { //$NON-NLS-1$
					// Only contacts are searched here; a combo name matching no contact leaves the
					// receiver list empty.
					if (listOfReceivers.size() == 0) {
						String name = contactsCombo
								.getItem(contactsCombo.getSelectionIndex());

						for (IContact receiver : identity.getContacts()) {
							if (name.equals(receiver.getAlaise())) {
								listOfReceivers.add(receiver);
								break;
							}
						}
					}
					IMessage message = identity.createMessage(listOfReceivers
							.toArray(new IContact[0]));

					message.setMessage(text);
					// Rows in this mode come from attaching or dropping files, so each one is cast
					// to File.
					for (int i = 0; i < filesContentProvider.size(); i++) {
						message.addAttacment((File) filesContentProvider
								.get(i));
					}
					identity.sendMessage(message);
					this.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (isForward) {
			try {
				IAttachment[] attachs = msg.getAttachments();
				HTMLEditor editor = textBox;
				String text = editor.getHTML();
				if (!text.trim().equals("")
						|| MessageDialog
								.openQuestion(
										getShell(),
										Messages
												.getString("SendMessageDialog.EmptyMessageTxt"), //$NON-NLS-1$
										Messages
												.getString("SendMessageDialog.InfoSendMessageWOContent"))) { //$NON-NLS-1$
					if (listOfReceivers.size() == 0) {
						String name = contactsCombo
								.getItem(contactsCombo.getSelectionIndex());

						for (IContact receiver : identity.getContacts()) {
							if (name.equals(receiver.getAlaise())) {
								listOfReceivers.add(receiver);
								break;
							}
						}
					}
					IMessage message = identity.createMessage(listOfReceivers
							.toArray(new IContact[0]));

					message.setMessage(text);
					// Forward keeps the original IAttachment rows alongside newly added File rows
					// and passes each to the matching addAttacment overload.
					for (int i = 0; i < filesContentProvider.size(); i++) {
						Object obj = filesContentProvider.get(i);
						if (obj instanceof IAttachment) {
							message.addAttacment((IAttachment) obj);
						} else {
							message.addAttacment((File) obj);
						}
					}
					identity.sendMessage(message);
					this.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isreply) {
			try {
				HTMLEditor editor = textBox;
				String text = editor.getHTML();
				if (!text.trim().equals("")
						|| MessageDialog
								.openQuestion(
										getShell(),
										Messages
												.getString("SendMessageDialog.EmptyMessageTxt"), //$NON-NLS-1$
										Messages
												.getString("SendMessageDialog.InfoSendMessageWOContent"))) { //$NON-NLS-1$
					if (listOfReceivers.size() == 0) {
						String name = contactsCombo
								.getItem(contactsCombo.getSelectionIndex());

						for (IContact receiver : identity.getContacts()) {
							if (name.equals(receiver.getAlaise())) {
								listOfReceivers.add(receiver);
								break;
							}
						}
					}
					IMessage message = identity.createMessage(listOfReceivers
							.toArray(new IContact[0]));
					message.setMessage(text);
					for (int i = 0; i < filesContentProvider.size(); i++) {
						message.addAttacment((File) filesContentProvider
								.get(i));
					}
					identity.sendMessage(message);
					this.close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!isReplyToAll) {
			if (msg == null) {
				try {
					HTMLEditor editor = textBox;
					String text = editor.getHTML();
					if (!text.trim().equals("")
							|| MessageDialog
									.openQuestion(
											getShell(),
											Messages
													.getString("SendMessageDialog.EmptyMessageTxt"), //$NON-NLS-1$
											Messages
													.getString("SendMessageDialog.InfoSendMessageWOContent"))) { //$NON-NLS-1$
						// New-message path: the selected alias is looked up among contacts first;
						// if none matches, the spaces are searched, and every matching member of
						// the first space that has a match is added while later spaces are
						// skipped.
						if (listOfReceivers.size() == 0) {
							String name = contactsCombo
									.getItem(contactsCombo.getSelectionIndex());
							boolean inContact = false;
							for (IContact receiver : identity.getContacts()) {
								if (name.equals(receiver.getAlaise())) {
									listOfReceivers.add(receiver);
									inContact = true;
									break;
								}
							}
							if (!inContact) {
								boolean notAdded = true;
								for (ISpace space : identity.getSpaces()) {
									if (notAdded) {
										for (IMember member : space
												.getMembers()) {
											if (name.equals(member
													.getContact().getAlaise())) {
												listOfReceivers.add(member
														.getContact());
												notAdded = false;
											}
										}
									}
								}
							}
						}
						IMessage message = identity
								.createMessage(listOfReceivers
										.toArray(new IContact[0]));
						message.setMessage(text);
						for (int i = 0; i < filesContentProvider.size(); i++) {
							message.addAttacment((File) filesContentProvider
									.get(i));
						}
						identity.sendMessage(message);
						this.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Turns the window into a new message to the sender of msg: stores the sender in
				// contact[0], clears msg and rebuilds the compose layout. It writes into the
				// existing contact array, so that array needs at least one element.
				contact[0] = this.msg.getFrom();
				this.msg = null;
				this.removeChildren(composite);
				toInitGui(composite);
			}
		}

	}

	private void cancelWidgetSelected(SelectionEvent evt) {
		this.close();
	}

	/**
	 * Replaces selectedFiles with the whole new selection, keeping the selection's order.
	 */
	private void filesWidgetSelected(SelectionChangedEvent event) {
		IStructuredSelection selection = (StructuredSelection) event
				.getSelection();
		selectedFiles.clear();
		for (Object obj : selection.toArray()) {
			selectedFiles.add(obj);
		}
	}

	/**
	 * Opens the recipients dialog modally with the preset contacts. On OK, merges the returned
	 * contacts into listOfReceivers, skipping ones already contained, shows all receivers as one
	 * locked combo entry, and enables Send when there is at least one receiver; on any other
	 * result it only lays the composite out again.
	 */
	private void addmoreWidgetSelected(SelectionEvent evt) {
		AddReceipentsDialog arc = new AddReceipentsDialog(new Shell(display,
				SWT.DIALOG_TRIM), identity, contact);
		System.out.println();
		arc.setBlockOnOpen(true);
		int returnCode = arc.open();
		if (returnCode == Window.OK) {
			IContact[] contacts = arc.getListOfContacts();
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < contacts.length; i++) {
				if (!listOfReceivers.contains(contacts[i])) {
					listOfReceivers.add(contacts[i]);
				}
			}
			for (int i = 0; i < listOfReceivers.size(); i++) {
				buff.append(listOfReceivers.get(i).getAlaise());
				if (i != listOfReceivers.size() - 1) {
					buff.append(","); //$NON-NLS-1$
				}
			}
			contactsCombo.removeAll();
			contactsCombo.add(buff.toString());
			contactsCombo.select(0);
			contactsCombo.setEnabled(false);
			if (listOfReceivers.size() != 0) {
				if (!send.isEnabled()) {
					send.setEnabled(true);
				}
			}
		}
		composite.layout();
	}

	/**
	 * Public entry for dropped files: each path becomes a File row, and the table is shown and
	 * refreshed after each one.
	 */
	public void doDropFiles(DropTargetEvent event, String[] selection) {

		for (int i = 0; i < selection.length; i++) {
			String fileName = selection[i];
			File file = new File(fileName);
			if (file != null) {
				showAttachments(true);
				filesContentProvider.add(file);
				files.refresh();
			}
		}
	}

	/**
	 * Switches the table between taking space in the grid and being excluded, enabling or
	 * disabling it to match, then lays out the composite again. It relies on the table's layout
	 * data being a GridData, which both layouts set before calling it.
	 */
	private void showAttachments(boolean show) {
		if (show) {
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = false;
			files.getControl().setEnabled(true);
			composite.layout();
		} else {
			files.getControl().setEnabled(false);
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = true;
			composite.layout();

		}
	}

}
