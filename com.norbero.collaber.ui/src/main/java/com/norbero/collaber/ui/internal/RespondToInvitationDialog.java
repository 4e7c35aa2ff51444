package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.internal.util.Util;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.HTMLViewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RespondToInvitationDialog extends ApplicationWindow {

	/**
	 * Used to join the chosen directory and the attachment name in Save All.
	 */
	private static String FS = System.getProperty("file.separator");

	private ISpaceInvitationMessage invitation;

	public static final short INVITATION_REPLY = 0;
	public static final short INVITATION_ACCEPT = 1;
	public static final short INVITATION_DECLINE = 2;
	public static final short INVITATION_CLOSE = 3;

	Link fromLink;

	private Label to_toIdentityLabel;
	private Label from_fromIdentityLabel;
	private Link addToMyContactsLink;
	private TableViewer files;
	private Label workSpaceLabel;
	private Label workSpaceNameLabel;
	private Link infoLink;
	private Label roleNameLabel;
	private HTMLViewer textBox;

	private Button replyButton;
	private Button acceptButton;
	private Button declineButton;

	private ArrayList<Object> selectedFiles = new ArrayList<Object>();

	private FilesContentProvider filesContentProvider;

	private Button closeButton;
	private Button open;
	private Button saveAll;
	private Button save;

	private ImageRegistry imageRegistry;

	private IIdentity identity;

	private Label attachments;

	private FileOpener opener = new FileOpener();

	private Composite composite;

	/**
	 * The parent shell is null, so the window opens as its own top-level shell.
	 */
	public RespondToInvitationDialog(ISpaceInvitationMessage invitation,
			IIdentity identity) {
		super(null);
		this.invitation = invitation;
		this.identity = identity;
	}

	/**
	 * The provider is itself the list of table entries. getElements ignores the viewer input and
	 * returns the current contents, so changes need an explicit refresh.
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
			// Do Nothing
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Do Nothing
		}
	}

	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		/**
		 * Icons are cached per file extension, so each Image is created once and shared by every
		 * row with that extension. When no program or image data is found, null is returned and
		 * nothing is cached, so the lookup is repeated on the next call.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof File) {
					File file = (File) element;
					String extension = Util.getExtension(file.getName());
					// The registry is created on first use, because the label provider can be
					// asked for images before anything else touches it.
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

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the name and column 1 shows the size. This matches the order in which
			// the table columns are created.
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

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("RespondToInvitationDialog.RespondToInvitationTxt")); //$NON-NLS-1$
		Composite composite = new Composite(parent, SWT.NONE);
		this.composite = composite;
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Composite holder = new Composite(composite, SWT.NONE);
		holder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: label, value, and an optional link on the right. The identity row spans
		// two columns so that the grid stays aligned.
		GridLayout hLayout = new GridLayout(3, false);
		holder.setLayout(hLayout);

		Label toLabel = new Label(holder, SWT.LEFT);
		toLabel.setText(Messages.getString("RespondToInvitationDialog.ToLbl"));
		toLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false));

		GridData toGridData = new GridData(SWT.LEFT, SWT.LEFT, false, false);
		toGridData.horizontalSpan = 2;

		to_toIdentityLabel = new Label(holder, SWT.LEFT);
		to_toIdentityLabel.setText(getIdentity().getName());
		to_toIdentityLabel.setLayoutData(toGridData);

		fromLink = new Link(holder, SWT.LEFT);
		fromLink.setText(Messages
				.getString("RespondToInvitationDialog.FromLbl")); //$NON-NLS-1$
		fromLink.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false));
		fromLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
			}
		});

		from_fromIdentityLabel = new Label(holder, SWT.LEFT);
		// Assumes getContact returns a contact for the sender id; a null result would fail here.
		from_fromIdentityLabel.setText(identity.getContact(
				invitation.getFromId()).getAlaise());
		from_fromIdentityLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT,
				false, false));

		addToMyContactsLink = new Link(holder, SWT.LEFT);
		addToMyContactsLink
				.setText(Messages
						.getString("RespondToInvitationDialog.AddToMyContactsLbl")); //$NON-NLS-1$
		addToMyContactsLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		addToMyContactsLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
			}
		});

		workSpaceLabel = new Label(holder, SWT.LEFT);
		workSpaceLabel.setText(Messages
				.getString("RespondToInvitationDialog.WorkSpaceLbl")); //$NON-NLS-1$
		workSpaceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false,
				false));

		workSpaceNameLabel = new Label(holder, SWT.LEFT);
		// The template name, when present, is appended in brackets, for example "Team (Project)".
		String name = invitation.getSpaceName();
		ISpaceTemplate template = invitation.getTemplate();
		if (template != null) {
			name = name + " (" + template.getName() + ")";
		}
		workSpaceNameLabel.setText(name);
		workSpaceNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT,
				false, false));

		infoLink = new Link(holder, SWT.LEFT);
		infoLink.setText(Messages
				.getString("RespondToInvitationDialog.InfoLbl")); //$NON-NLS-1$
		infoLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		infoLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
			}
		});

		Label roleLabel = new Label(holder, SWT.LEFT);
		roleLabel.setText(Messages
				.getString("RespondToInvitationDialog.RoleLbl")); //$NON-NLS-1$
		roleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false));

		roleNameLabel = new Label(holder, SWT.LEFT);
		roleNameLabel.setText(invitation.getRole());

		textBox = new HTMLViewer(holder, 4, 0);
		GridData messageWindowLData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		// Size hints give the message viewer a starting size. The FILL grab flags let it grow with
		// the window.
		messageWindowLData.heightHint = 145;
		messageWindowLData.widthHint = 402;
		messageWindowLData.horizontalSpan = 3;
		// Without a message the viewer is left empty, and Reply is disabled below.
		if (invitation.getMessage() != null) {
			textBox.setHTML(invitation.getMessage().getMessageContent());
			textBox.setEnabled(true);
		}
		textBox.setLayoutData(messageWindowLData);
		textBox.setFocus();

		Composite attachParent = new Composite(composite, SWT.NONE);
		GridData attachLayoutData = new GridData(SWT.FILL, SWT.TOP, true,
				false);
		attachLayoutData.horizontalSpan = 3;
		attachParent.setLayoutData(attachLayoutData);
		attachParent.setLayout(new GridLayout(4, false));

		attachments = new Label(attachParent, SWT.LEFT);
		attachments
				.setText(Messages
						.getString("RespondToInvitationDialog.AttachmentsLbl")); //$NON-NLS-1$

		open = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		open.setImage(CollaberUiImages.OPEN.createImage());
		open.setText(Messages.getString("RespondToInvitationDialog.OpenLbl")); //$NON-NLS-1$
		open.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
		open.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				openWidgetSelected();
			}
		});
		open.setEnabled(false);

		save = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		save.setImage(CollaberUiImages.SAVE_CLOSE.createImage());
		save.setText(Messages.getString("RespondToInvitationDialog.SaveLbl")); //$NON-NLS-1$
		save.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		save.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveWidgetSelected();
			}
		});
		save.setEnabled(false);

		saveAll = new Button(attachParent, SWT.PUSH | SWT.CENTER);
		saveAll.setImage(CollaberUiImages.SAVE_CLOSE.createImage());
		saveAll.setText(Messages
				.getString("RespondToInvitationDialog.SaveAllLbl")); //$NON-NLS-1$

		saveAll.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		saveAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				saveAllWidgetSelected();
			}
		});
		saveAll.setEnabled(true);

		Table table = new Table(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);
		files = new TableViewer(table);
		GridData tableData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		tableData.heightHint = 50;
		tableData.horizontalSpan = 3;
		table.setLayoutData(tableData);

		TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
		tcAlert.setText(Messages.getString("RespondToInvitationDialog.NameLbl")); //$NON-NLS-1$
		TableColumn tcTime = new TableColumn(table, SWT.LEFT);
		tcTime.setText(Messages.getString("RespondToInvitationDialog.SizeLbl")); //$NON-NLS-1$
		tcAlert.setWidth(200);
		tcTime.setWidth(100);

		files.getTable().setHeaderVisible(true);
		filesContentProvider = new FilesContentProvider();
		files.setContentProvider(filesContentProvider);
		files.setLabelProvider(new FilesLabelProvider());
		files.setInput(filesContentProvider);

		// Attachments are loaded only when the invitation carries a message. The selection
		// listener is only added when at least one attachment exists, so Open and Save stay
		// disabled otherwise.
		if (invitation.getMessage() != null) {
			IAttachment[] messageAttachments = invitation.getMessage()
					.getAttachments();

			// Clears the list first so the table shows only this message's attachments.
			filesContentProvider.clear();
			for (IAttachment attachment : messageAttachments) {
				filesContentProvider.add(attachment);
			}
			boolean attachsPresent = false;
			if (messageAttachments.length != 0) {
				attachsPresent = true;
				showAttachments(true);

				if (attachsPresent) {
					files.refresh();
				} else {
					showAttachments(false);
				}
				files.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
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
			}
		}

		Composite buttonHolder = new Composite(composite, SWT.NONE);
		buttonHolder.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
				false));
		GridLayout btLayout = new GridLayout(4, false);
		btLayout.verticalSpacing = 10;
		buttonHolder.setLayout(btLayout);

		replyButton = new Button(buttonHolder, SWT.PUSH);
		replyButton.setImage(CollaberUiImages.REPLY.createImage());
		replyButton.setText(Messages
				.getString("RespondToInvitationDialog.ReplyLbl")); //$NON-NLS-1$
		replyButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		if (invitation.getMessage() == null) {
			replyButton.setEnabled(false);
		}
		replyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				replyWidgetSelected(evt);
			}
		});

		acceptButton = new Button(buttonHolder, SWT.PUSH);
		acceptButton.setImage(CollaberUiImages.OK.createImage());
		acceptButton.setText(Messages
				.getString("RespondToInvitationDialog.AcceptLbl")); //$NON-NLS-1$
		acceptButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		acceptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				acceptWidgetSelected(evt);
			}
		});

		declineButton = new Button(buttonHolder, SWT.PUSH);
		declineButton.setImage(CollaberUiImages.CLOSE.createImage());
		declineButton.setText(Messages
				.getString("RespondToInvitationDialog.DeclineLbl")); //$NON-NLS-1$
		declineButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		declineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				declineWidgetSelected(evt);
			}
		});

		closeButton = new Button(buttonHolder, SWT.PUSH);
		closeButton.setImage(CollaberUiImages.CANCEL.createImage());
		closeButton.setText(Messages
				.getString("RespondToInvitationDialog.CloseLbl")); //$NON-NLS-1$
		closeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				cancelWidgetSelected(evt);
			}
		});
		return composite;
	}

	/**
	 * Toggling GridData.exclude only takes effect after composite.layout(). That is why composite
	 * is kept in a field.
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

	/**
	 * Saves the entries gathered in selectedFiles, not the live table selection. It is only
	 * enabled while the table has a selection.
	 */
	protected void saveWidgetSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages
				.getString("RespondToInvitationDialog.SaveAttachmentasFileLbl")); //$NON-NLS-1$
		int maxBytes = 4096;

		// Each selected attachment gets its own save dialog, preset to its file name. Cancelling
		// one skips only that attachment and closes its stream.
		for (int i = 0; i < selectedFiles.size(); i++) {
			Object obj = selectedFiles.get(i);
			if (obj instanceof IAttachment) {
				try {
					IAttachment attachment = (IAttachment) obj;
					InputStream in = attachment.getStream();
					String fileName = attachment.getFileName();
					dialog.setFileName(fileName);
					String outputPath = dialog.open();
					if (outputPath == null) {
						// the save dialog was cancelled
						if (in != null) {
							in.close();
						}
						continue;
					}
					FileOutputStream out = new FileOutputStream(outputPath);
					int size = 0;
					byte[] buffer = new byte[maxBytes];
					int read = 0;
					// Copies in chunks of up to maxBytes (4096) until read returns -1. A
					// 10,000-byte attachment takes three writes: 4096, 4096 and 1808.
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
	}

	protected void saveAllWidgetSelected() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages
				.getString("RespondToInvitationDialog.SaveAllFilesLbl")); //$NON-NLS-1$
		int maxBytes = 4096;
		String path = dialog.open();

		// Only IAttachment entries are saved; File entries in the provider are passed over. An
		// IOException on one attachment is printed and the loop moves on to the next.
		for (int i = 0; i < filesContentProvider.size(); i++) {
			try {
				Object obj = filesContentProvider.get(i);
				if (obj instanceof IAttachment) {
					IAttachment attachment = (IAttachment) obj;
					// A cancelled directory dialog gives a null path. The loop then runs but
					// writes nothing.
					if (path != null) {
						String outputPath = path + FS
								+ attachment.getFileName();
						// Attachment names come from the invitation message. Any name that would
						// resolve outside the chosen directory is skipped, and the other
						// attachments are still written.
						if (!isInsideDirectory(new File(path), new File(
								outputPath))) {
							continue;
						}
						FileOutputStream out = new FileOutputStream(outputPath);
						InputStream in = attachment.getStream();
						int size = 0;
						byte[] buffer = new byte[maxBytes];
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
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the canonical path of file lies strictly under dir. A separator is
	 * appended to the base first, so a sibling such as "/tmp/outX" does not match the base
	 * "/tmp/out". Canonical paths resolve ".." and links, so an attachment name like "../x" is
	 * rejected.
	 */
	private static boolean isInsideDirectory(File dir, File file)
			throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Opens every object in the current table selection, casting each one to IAttachment. A File
	 * entry in the table would make this cast fail.
	 */
	protected void openWidgetSelected() {
		ISelection selection = files.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object[] selectedObjects = ((IStructuredSelection) selection).toArray();
		for (Object obj : selectedObjects) {
			IAttachment file = (IAttachment) obj;
			InputStream inStream = file.getStream();
			opener.openFile(inStream, file.getFileName(), file);
		}
	}

	/**
	 * Rejects through the identity first, then marks the invitation data as "Rejected" and closes.
	 */
	protected void declineWidgetSelected(SelectionEvent evt) {
		getIdentity().rejectSpaceInvitation(invitation.getInvitationId());
		invitation.clearInvitationData("Rejected");
		close();
	}

	/**
	 * Accepts only when the identity has no space with this invitation's space id yet. Otherwise
	 * it shows an error and leaves the dialog open.
	 */
	protected void acceptWidgetSelected(SelectionEvent evt) {
		if (getIdentity().getSpace(invitation.getSpaceId()) == null) {
			getIdentity().acceptSpaceInvitation(invitation.getInvitationId());
			invitation.clearInvitationData("Accepted");
			close();
		} else {
			MessageDialog.openError(getShell(), Messages
					.getString("RespondToInvitationDialog.DialogError"),
					Messages
							.getString("RespondToInvitationDialog.SpaceexistsMsg"));
		}
	}

	/**
	 * The dialog closes after open returns, whatever the user did in the reply dialog.
	 */
	protected void replyWidgetSelected(SelectionEvent evt) {
		SendMessageDialog sndMsgDialog = new SendMessageDialog(getIdentity(),
				invitation.getMessage(), (short) 0);
		sndMsgDialog.open();
		close();
	}

	protected void cancelWidgetSelected(SelectionEvent evt) {
		close();
	}

	public IIdentity getIdentity() {
		return identity;
	}

	/**
	 * Adds each newly selected File or IAttachment to selectedFiles only if it is not already
	 * there. Entries are never removed here, so the list grows until the selection becomes empty.
	 */
	private void filesWidgetSelected(SelectionChangedEvent event) {
		IStructuredSelection selection = (StructuredSelection) event
				.getSelection();
		if (selection.size() > 0) {
			Object[] obj = selection.toArray();
			for (int i = 0; i < obj.length; i++) {
				if (!selectedFiles.contains(obj[i])) {
					if (obj[i] instanceof File) {
						File file = (File) obj[i];
						selectedFiles.add(file);
					} else if (obj[i] instanceof IAttachment) {
						IAttachment attach = (IAttachment) obj[i];
						selectedFiles.add(attach);
					}
				}
			}
		}
	}

	/**
	 * Called when the selection becomes empty, so that Save no longer sees attachments picked
	 * earlier.
	 */
	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

}
