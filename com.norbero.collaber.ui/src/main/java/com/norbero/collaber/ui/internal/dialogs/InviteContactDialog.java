/*
 * Builds and runs a window for inviting one or more contacts into a space with a chosen role, a
 * rich-text message and optional file attachments. A constructor seeds the starting state from a
 * selection, a single contact or a contact array. initGUI then builds the controls and wires their
 * listeners to the handler methods. The three combos drive whether the invite button is enabled,
 * and the attachment table is hidden until files are added. The invite handler turns the recipient
 * text back into contacts, sends one invitation message per contact through the selected space,
 * and closes the window.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.internal.AddReceipentsDialog;
import com.norbero.collaber.ui.internal.util.Util;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.ui.widgets.HTMLEditor;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class InviteContactDialog extends ApplicationWindow {

	/**
	 * Joins the file dialog's filter path to each chosen file name when attachments are added.
	 */
	private static String FS = System.getProperty("file.separator");
	private Link addMoreLinkCtrl;
	private Combo workSpaceNamelabelCtrl;
	private Button cancelButtonCtrl;
	private Button inviteButtonCtrl;
	private Button requiredCheckBoxCtrl;
	private Button removeButtonCtrl;
	private Button addButtonCtrl;
	private Combo roleComboCtrl;
	private Combo toComboCtrl;
	private ISpace space;
	private HTMLEditor messageWindow;
	/**
	 * Mirrors the current table selection: the viewer's selection listener refills it, and the
	 * remove handler consumes it.
	 */
	private ArrayList<Object> selectedFiles = new ArrayList<Object>();
	private IIdentity identity;
	private IContact contact;
	/**
	 * Collects recipients from the preselected contact array, from the add-more dialog, and from
	 * aliases resolved when inviting. It is cleared once invitations are sent.
	 */
	private ArrayList<IContact> listOfReceivers = new ArrayList<IContact>();
	private TableViewer files;
	/**
	 * Created on first use by the label provider. It caches one icon per file extension so each
	 * system program image is loaded only once.
	 */
	private ImageRegistry imageRegistry;
	private FilesContentProvider filesContentProvider;
	private Composite top;
	/**
	 * Contacts handed to the four-argument constructor. When non-empty they replace the recipient
	 * combo's list with one comma-joined entry.
	 */
	private IContact[] selectedContacts;

	/**
	 * Serves as both the viewer's input and its content provider, holding File objects added
	 * through the attach button. It sends no change events, so every add or remove must be
	 * followed by files.refresh().
	 */
	private class FilesContentProvider extends ArrayList<Object>
			implements IStructuredContentProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Object[] getElements(Object inputElement) {
			// Ignores inputElement and returns a snapshot array of this list's current contents.
			return toArray(new Object[0]);
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {

		}

	}

	/**
	 * Shows an icon and name in column 0 and a formatted size in column 1, for both local File
	 * objects and IAttachment objects.
	 */
	private class FilesLabelProvider extends LabelProvider implements
			ITableLabelProvider, IFontProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// The File and IAttachment branches differ only in how the file name is obtained. Both
			// look up the icon by extension in the shared registry.
			if (columnIndex == 0) {
				if (element instanceof File) {
					File file = ((File) element);
					String extension = Util.getExtension(file.getName());
					if (imageRegistry == null) {
						imageRegistry = new ImageRegistry();
					}
					Image image = imageRegistry.get(extension);
					if (image != null) {
						return image;
					}
					// Asks the platform for the program tied to the extension. If none is found,
					// or it has no image data, null is returned and nothing is cached, so the
					// lookup runs again for the next row with that extension.
					Program program = Program.findProgram(extension);
					ImageData imageData = program == null ? null : program
							.getImageData();
					if (imageData != null) {
						image = new Image(Display.getCurrent(), imageData);
						imageRegistry.put(extension, image);
					}
					return image;
				} else if (element instanceof IAttachment) {
					IAttachment attach = ((IAttachment) element);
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
			// Column 0 yields the file name and column 1 the size string. Any other column or
			// element type falls through to null, which leaves the cell empty.
			switch (columnIndex) {
			case 0:
				if (element instanceof File) {
					File file = ((File) element);
					return file.getName();
				} else if (element instanceof IAttachment) {
					IAttachment new_name = ((IAttachment) element);
					return new_name.getFileName();
				}
				break;
			case 1:
				if (element instanceof File) {
					File file = ((File) element);
					return Util.sizeToString(file.length(), true);
				} else if (element instanceof IAttachment) {
					IAttachment new_name = ((IAttachment) element);
					return Util.sizeToString(new_name.getFileSize(), true);
				}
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
	 * The selection must be an IStructuredSelection, since it is cast without a check. Only its
	 * first element is used: a space preselects the workspace, a contact preselects the recipient,
	 * and a member supplies its contact.
	 */
	public InviteContactDialog(Shell shell, IIdentity identity,
			ISelection selection) {
		super(shell);
		this.identity = identity;
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			space = (ISpace) obj;
		}
		if (obj instanceof IContact) {
			contact = (IContact) obj;
		}
		if (obj instanceof IMember) {
			IMember member = (IMember) obj;
			contact = member.getContact();
		}
	}

	/**
	 * Opens with the given contact preselected in the recipient combo and no space chosen.
	 */
	public InviteContactDialog(Shell shell, IIdentity identity,
			IContact contact) {
		super(shell);
		this.identity = identity;
		this.contact = contact;
	}

	/**
	 * Takes the space from the selection's first element, if it is one, and the recipient list
	 * from contacts. Unlike the first constructor, a contact or member in the selection is ignored
	 * here.
	 */
	public InviteContactDialog(Shell shell, IIdentity identity,
			ISelection selection, IContact[] contacts) {
		super(shell);
		this.identity = identity;
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			space = (ISpace) obj;
		}
		if (contacts != null) {
			selectedContacts = contacts;
		}
	}

	/**
	 * Hands back the parent composite itself rather than the composite that initGUI builds inside
	 * it.
	 */
	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("InviteContactDialog.InviteContactTxt"));
		initGUI(parent);
		return parent;
	}

	/**
	 * Lays out a three-column grid: label, wide control and extra control per row. Full-width rows
	 * span 3. Any exception is printed and swallowed, so the window still opens with whatever
	 * controls were created before the failure.
	 */
	private void initGUI(Composite parent) {
		try {
			top = new Composite(parent, SWT.NONE);
			{
				GridData topLData = new GridData();
				topLData.grabExcessHorizontalSpace = true;
				topLData.horizontalAlignment = GridData.FILL;
				topLData.grabExcessVerticalSpace = true;
				topLData.verticalAlignment = GridData.FILL;
				top.setLayoutData(topLData);

				GridLayout topLayout = new GridLayout();
				topLayout.numColumns = 3;
				topLayout.makeColumnsEqualWidth = false;
				top.setLayout(topLayout);
			}
			{
				Label toTextCtrl = new Label(top, SWT.NONE);
				toTextCtrl.setText(Messages.getString("InviteContactDialog.1"));
			}
			{
				// Read-only, so the user can only pick listed aliases. Selecting one re-evaluates
				// whether the invite button may be enabled.
				toComboCtrl = new Combo(top, SWT.READ_ONLY);
				toComboCtrl.setText(Messages.getString("InviteContactDialog.EnterNameTxt"));
				toComboCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								toComboCtrlWidgetSelected(evt);
							}
						});
				for (IContact contact : identity.getContacts()) {
					toComboCtrl.add(contact.getAlaise());
				}
				// Preselects the given contact by matching its position in a second pass over
				// identity.getContacts(). This relies on that call returning contacts in the same
				// order as the pass that filled the combo.
				if (contact != null) {
					int i = 0;
					for (IContact contact1 : identity.getContacts()) {
						if (contact1.equals(contact)) {
							toComboCtrl.select(i);
						}
						i++;
					}
				}
				// Null entries are skipped. For example, [alice, null, bob] becomes the single
				// item "alice,bob", which is selected and locked, so the invite handler later
				// splits it back on commas.
				if (selectedContacts != null && selectedContacts.length > 0) {
					StringBuffer buff = new StringBuffer();
					for (int i = 0; i < selectedContacts.length; i++) {
						if (selectedContacts[i] != null) {
							listOfReceivers.add(selectedContacts[i]);
							buff.append(selectedContacts[i].getAlaise());
							if (i != selectedContacts.length - 1) {
								buff.append(",");
							}
						}
					}
					toComboCtrl.removeAll();
					toComboCtrl.add(buff.toString());
					toComboCtrl.select(0);
					toComboCtrl.setEnabled(false);
				}
				GridData priorityComboCtrlLData = new GridData();
				priorityComboCtrlLData.horizontalAlignment = GridData.FILL;
				priorityComboCtrlLData.verticalAlignment = SWT.NONE;
				priorityComboCtrlLData.grabExcessHorizontalSpace = true;
				toComboCtrl.setLayoutData(priorityComboCtrlLData);
			}
			// hyperlink

			addMoreLinkCtrl = new Link(top, SWT.NONE);
			addMoreLinkCtrl.setText(Messages.getString("InviteContactDialog.AddMoreTxt"));
			// Opens the add-recipients dialog, which merges more contacts into the locked
			// recipient entry.
			addMoreLinkCtrl.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent evt) {
					addMoreLinkCtrlWidgetSelected(evt);
				}
			});
			{
				Label label1 = new Label(top, SWT.NONE);
				label1.setText(Messages.getString("InviteContactDialog.WorkSpaceLbl"));
			}
			{
				workSpaceNamelabelCtrl = new Combo(top, SWT.READ_ONLY);
				// Lists only spaces where the identity's own member passes the invite-member
				// permission check. Each space is shown by its toString text.
				for (ISpace space : identity.getSpaces()) {
					if (space.getPermission("PERMISSION_INVITE_MEMBER").check(space.getIdentityMember())) {
						workSpaceNamelabelCtrl.add(space.toString());
					}
				}
				// Preselects the space given to the constructor if that permission-filtered list
				// contains it. Otherwise the combo starts with no selection.
				if (space != null) {
					// the combo only lists spaces the member may invite to
					int i = workSpaceNamelabelCtrl.indexOf(space.toString());
					if (i != -1) {
						workSpaceNamelabelCtrl.select(i);
					}
				}
				workSpaceNamelabelCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								if (workSpaceNamelabelCtrl.getSelectionIndex() != -1)
								{
									// Maps the chosen text back to an ISpace by comparing toString
									// values, and stores it in the outer space field that
									// fillRoleComboCtrl reads.
									for (ISpace space : identity.getSpaces()) {
										if (workSpaceNamelabelCtrl
												.getItem(
														workSpaceNamelabelCtrl
																.getSelectionIndex())
												.equals(space.toString())) {
											InviteContactDialog.this.space = space;
											break;
										}
									}
									// The role list is rebuilt for the new space, which leaves no
									// role selected, so the invite button is disabled until a role
									// is picked again.
									roleComboCtrl.setEnabled(true);
									roleComboCtrl.removeAll();
									fillRoleComboCtrl();
									inviteButtonCtrl.setEnabled(false);
								}
							}
						});
				GridData priorityComboCtrlLData = new GridData();
				priorityComboCtrlLData.horizontalAlignment = GridData.FILL;
				priorityComboCtrlLData.verticalAlignment = SWT.NONE;
				priorityComboCtrlLData.grabExcessHorizontalSpace = true;
				priorityComboCtrlLData.horizontalSpan = 2;
				workSpaceNamelabelCtrl.setLayoutData(priorityComboCtrlLData);
			}
			{
				Label roleTxtCtrl = new Label(top, SWT.NONE);
				roleTxtCtrl.setText(Messages.getString("InviteContactDialog.RoleLbl"));
			}
			{
				roleComboCtrl = new Combo(top, SWT.READ_ONLY);
				// Roles can only be listed once a space is known. Without one, the combo stays
				// disabled until the workspace combo's listener enables and fills it.
				if (space != null) {
					roleComboCtrl.setEnabled(true);
					fillRoleComboCtrl();
				} else {
					roleComboCtrl.setEnabled(false);
				}
				roleComboCtrl.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent evt) {
						roleComboCtrlWidgetSelected(evt);
					}
				});
				GridData priorityComboCtrlLData = new GridData();
				priorityComboCtrlLData.horizontalAlignment = GridData.FILL;
				priorityComboCtrlLData.verticalAlignment = SWT.NONE;
				priorityComboCtrlLData.grabExcessHorizontalSpace = true;
				priorityComboCtrlLData.horizontalSpan = 2;
				roleComboCtrl.setLayoutData(priorityComboCtrlLData);
			}

			{
				Label msgTxtCtrl = new Label(top, SWT.NONE);
				msgTxtCtrl.setText(Messages.getString("InviteContactDialog.MessageLbl"));
				GridData notesLblLData = new GridData();
				notesLblLData.horizontalSpan = 3;
				msgTxtCtrl.setLayoutData(notesLblLData);
			}
			{
				// The rich-text editor whose HTML becomes the body of every invitation message
				// sent.
				messageWindow = new HTMLEditor(top, SWT.NONE, 1);
				GridData textboxLData = new GridData();
				textboxLData.horizontalAlignment = GridData.FILL;
				textboxLData.grabExcessHorizontalSpace = true;
				textboxLData.verticalAlignment = GridData.FILL;
				textboxLData.grabExcessVerticalSpace = true;
				textboxLData.widthHint = 500;
				textboxLData.heightHint = 223;
				textboxLData.horizontalSpan = 3;
				messageWindow.setLayoutData(textboxLData);
			}
			{
				Label attchmentsTxtCtrl = new Label(top, SWT.NONE);
				attchmentsTxtCtrl.setText(Messages.getString("InviteContactDialog.AttachmentsLbl"));
			}
			{
				// Takes column 2 of this row, right-aligned, with the remove button in column 3
				// next to it.
				addButtonCtrl = new Button(top, SWT.PUSH | SWT.CENTER);
				addButtonCtrl.setImage(CollaberUiImages.ATTACH.createImage());
				addButtonCtrl.setText(Messages.getString("InviteContactDialog.AddLbl"));
				addButtonCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								addButtonCtrlWidgetSelected(evt);
							}
						});
				GridData newAckQueueRuleAddLData = new GridData();
				newAckQueueRuleAddLData.horizontalAlignment = SWT.END;
				newAckQueueRuleAddLData.verticalAlignment = SWT.NONE;
				newAckQueueRuleAddLData.grabExcessHorizontalSpace = true;
				addButtonCtrl.setLayoutData(newAckQueueRuleAddLData);
			}
			{
				removeButtonCtrl = new Button(top, SWT.PUSH | SWT.CENTER);
				removeButtonCtrl.setImage(CollaberUiImages.CLOSE.createImage());
				removeButtonCtrl.setText(Messages.getString("InviteContactDialog.RemoveLbl"));
				removeButtonCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								removeButtonCtrlWidgetSelected(evt);
							}
						});
			}
			// Multi-select table for attachments, so several files can be removed at once.
			Table table = new Table(top, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER);
			files = new TableViewer(table);
			GridData tableData = new GridData();
			tableData.verticalAlignment = SWT.BOTTOM;
			tableData.horizontalAlignment = GridData.FILL;
			tableData.grabExcessHorizontalSpace = true;
			tableData.heightHint = 50;
			tableData.horizontalSpan = 3;
			table.setLayoutData(tableData);
			TableColumn tcAlert = new TableColumn(table, SWT.LEFT);
			tcAlert.setText(Messages.getString("InviteContactDialog.NameLbl"));
			TableColumn tcTime = new TableColumn(table, SWT.LEFT);
			tcTime.setText(Messages.getString("InviteContactDialog.SizeLbl"));
			tcAlert.setWidth(200);
			tcTime.setWidth(100);

			table.setHeaderVisible(true);
			files.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Remove is enabled only while at least one row is selected. The selected rows
					// are copied into selectedFiles for the remove handler.
					if (((IStructuredSelection) event.getSelection()).size() > 0) {
						removeButtonCtrl.setEnabled(true);
						filesWidgetSelected(event);
					} else {
						removeButtonCtrl.setEnabled(false);
						filesWidgetUnSelected(event);
					}
				}
			});

			// The provider object is also passed as the input; getElements ignores the input and
			// always reads the provider's own list.
			filesContentProvider = new FilesContentProvider();
			files.setContentProvider(filesContentProvider);
			files.setLabelProvider(new FilesLabelProvider());
			files.setInput(filesContentProvider);
			filesContentProvider.clear();

			// Hides the empty table at startup. It reappears when the first file is attached.
			showAttachments(false);

			Composite bottom = new Composite(top, SWT.NONE);
			bottom.setLayout(new GridLayout(3, false));
			{
				GridData bottomLData = new GridData();
				bottomLData.grabExcessHorizontalSpace = true;
				bottomLData.horizontalAlignment = GridData.FILL;
				bottomLData.verticalAlignment = SWT.NONE;
				bottomLData.horizontalSpan = 3;
				bottom.setLayoutData(bottomLData);
			}
			{
				// Created hidden, so the user never sees it; its selection handler has an empty
				// body.
				requiredCheckBoxCtrl = new Button(bottom, SWT.CHECK | SWT.LEFT);
				requiredCheckBoxCtrl
						.setText(Messages.getString("InviteContactDialog.RequireAcceptanceInfoTxt"));
				requiredCheckBoxCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								requiredCheckBoxCtrlWidgetSelected(evt);
							}
						});
				requiredCheckBoxCtrl.setVisible(false);
			}
			{
				inviteButtonCtrl = new Button(bottom, SWT.PUSH | SWT.CENTER);
				inviteButtonCtrl.setImage(CollaberUiImages.INVITECON.createImage());
				inviteButtonCtrl.setText(Messages.getString("InviteContactDialog.InviteTxt"));
				inviteButtonCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								inviteButtonCtrlWidgetSelected(evt);
							}
						});
				// Starts disabled. Selection handlers enable it once a recipient, workspace and
				// role are all chosen.
				inviteButtonCtrl.setEnabled(false);
				GridData sendButtonCtrlLData = new GridData();
				sendButtonCtrlLData.horizontalAlignment = SWT.END;
				sendButtonCtrlLData.verticalAlignment = SWT.NONE;
				sendButtonCtrlLData.grabExcessHorizontalSpace = true;
				inviteButtonCtrl.setLayoutData(sendButtonCtrlLData);
			}
			{
				cancelButtonCtrl = new Button(bottom, SWT.PUSH | SWT.CENTER);
				cancelButtonCtrl.setImage(CollaberUiImages.CANCEL.createImage());
				cancelButtonCtrl.setText(Messages.getString("InviteContactDialog.CancelTxt"));
				cancelButtonCtrl
						.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent evt) {
								cancelButtonCtrlWidgetSelected(evt);
							}
						});
			}
			top.layout();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks selectedFiles by index and removes each entry that the provider also held. After a
	 * removal it steps i back so the element that slid into slot i is not skipped.
	 */
	protected void removeButtonCtrlWidgetSelected(SelectionEvent evt) {
		for (int i = 0; i < selectedFiles.size(); i++) {
			Object object = selectedFiles.get(i);
			File file = (File) object;
			if (filesContentProvider.remove(file)) {
				selectedFiles.remove(i);
				i--;
			}
		}
		files.refresh();
		// Hides the table again once its last row is gone, so no empty area remains.
		if (files.getTable().getItemCount() == 0) {
			showAttachments(false);
		}

	}

	/**
	 * Replaces the whole list with the current selection rather than adding to it, so it always
	 * matches what is highlighted.
	 */
	protected void filesWidgetSelected(SelectionChangedEvent event) {
		IStructuredSelection selection = ((StructuredSelection) event
				.getSelection());
		selectedFiles.clear();
		Object[] array = selection.toArray();
		for (Object obj : array) {
			selectedFiles.add(obj);
		}
	}

	protected void filesWidgetUnSelected(SelectionChangedEvent event) {
		selectedFiles.clear();
	}

	/**
	 * Adds a space role when any of the identity member's own roles canInviteAs it. The indexOf
	 * check keeps a role from appearing twice when several of the member's roles allow it.
	 * Existing items are not removed, so callers that switch spaces call removeAll first.
	 */
	public void fillRoleComboCtrl() {
		if (space != null) {
			IMember member = space.getIdentityMember();
			IRole[] ourRoles = member.getRoles();

			for (IRole role : space.getRoles()) {
				for (IRole ourRole : ourRoles) {
					if (ourRole.canInviteAs(role)) {
						if (roleComboCtrl.indexOf(role.getDisplayName()) == -1) {
							roleComboCtrl.add(role.getDisplayName());
						}
					}
				}
			}
		}
	}

	/**
	 * Enables invite only when all three combos have a selection. Clearing any one of them
	 * disables it again.
	 */
	private void toComboCtrlWidgetSelected(SelectionEvent evt) {
		if (roleComboCtrl.getSelectionIndex() != -1
				&& workSpaceNamelabelCtrl.getSelectionIndex() != -1
				&& toComboCtrl.getSelectionIndex() != -1) {
			inviteButtonCtrl.setEnabled(true);
		} else {
			inviteButtonCtrl.setEnabled(false);

		}
	}

	/**
	 * Opens a blocking add-recipients dialog, starting from an empty contact array, on a new
	 * shell.
	 */
	private void addMoreLinkCtrlWidgetSelected(SelectionEvent evt) {
		System.out.println("addMoreLinkCtrl.widgetSelected, event=" + evt);
		IContact[] addedContact = new IContact[0];
		AddReceipentsDialog arc = new AddReceipentsDialog(new Shell(),
				identity, addedContact);
		arc.setBlockOnOpen(true);
		int returnCode = arc.open();
		StringBuffer buff = null;
		if (returnCode == IDialogConstants.OK_ID) {
			IContact[] contacts = arc.getListOfContacts();
			buff = new StringBuffer();
			for (int i = 0; i < contacts.length; i++) {
				// Skips contacts already in listOfReceivers and those whose name already appears
				// in the current recipient text. The rest are added to the list, and their aliases
				// are comma-joined.
				if (!listOfReceivers.contains(contacts[i])
						&& !toComboCtrl.getText().contains(contacts[i].getName())) {
					listOfReceivers.add(contacts[i]);
					buff.append(contacts[i].getAlaise());
					if (i != contacts.length - 1) {
						buff.append(",");
					}
				}
			}
			// Appends the previously selected recipient entry after the new aliases. For example,
			// choosing alice and bob while "carol" was selected gives "alice,bob,carol".
			if (toComboCtrl.getSelectionIndex() != -1) {
				if (!buff.toString().equals("")) {
					buff.append(",");
					buff.append(toComboCtrl.getItem(toComboCtrl.getSelectionIndex()));
				} else {
					buff.append(toComboCtrl.getItem(toComboCtrl.getSelectionIndex()));
				}
			}
			// Collapses the combo to the single merged entry, selects it and locks it, matching
			// how preselected contacts are shown.
			toComboCtrl.removeAll();
			toComboCtrl.add(buff.toString());
			toComboCtrl.select(0);
			toComboCtrl.setEnabled(false);
		}
		else
		{
			// Cancelling the add-recipients dialog leaves the recipients and the invite button
			// unchanged.
			return;
		}

		// Checks that the receiver list is non-empty, rather than checking the recipient combo's
		// selection as the other handlers do.
		if (listOfReceivers.size() != 0
				&& workSpaceNamelabelCtrl.getSelectionIndex() != -1
				&& roleComboCtrl.getSelectionIndex() != -1) {
			inviteButtonCtrl.setEnabled(true);
		} else {
			inviteButtonCtrl.setEnabled(false);

		}
	}

	/**
	 * Uses the same three-way selection check as the recipient combo handler.
	 */
	private void roleComboCtrlWidgetSelected(SelectionEvent evt) {
		if (roleComboCtrl.getSelectionIndex() != -1
				&& workSpaceNamelabelCtrl.getSelectionIndex() != -1
				&& toComboCtrl.getSelectionIndex() != -1) {
			inviteButtonCtrl.setEnabled(true);

		} else {
			inviteButtonCtrl.setEnabled(false);

		}
	}

	/**
	 * A cancelled dialog returns no names, so nothing is added. Each chosen file is shown in the
	 * table as soon as it is added.
	 */
	private void addButtonCtrlWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
		File file = null;
		dialog.open();
		String[] fileName = dialog.getFileNames();
		if (fileName.length > 0) {
			for (String fileN : fileName) {
				// The file dialog returns bare names plus one shared directory, so each full path
				// is rebuilt here.
				file = new File(dialog.getFilterPath() + FS + fileN);
				if (file != null) {
					showAttachments(true);
					filesContentProvider.add(file);
					files.refresh();
				}
			}

		}
	}

	/**
	 * Setting exclude makes the grid layout reserve no space for the table while it is hidden.
	 * Hiding it alone would leave an empty gap. top.layout() then applies the change.
	 */
	private void showAttachments(boolean show) {
		if (show) {
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = false;
			files.getControl().setEnabled(true);
			files.getControl().setVisible(true);
			top.layout();
		} else {
			files.getControl().setEnabled(false);
			GridData gd = (GridData) files.getControl().getLayoutData();
			gd.exclude = true;
			files.getControl().setVisible(false);
			top.layout();
		}
	}

	private void requiredCheckBoxCtrlWidgetSelected(SelectionEvent evt) {
		
	}

	/**
	 * Assumes all three combos have a selection, since the invite button is only enabled then.
	 */
	private void inviteButtonCtrlWidgetSelected(SelectionEvent evt) {
		
		// The recipient text is one alias or a comma-joined list. For example, "alice,bob" is
		// split into ["alice", "bob"], and each part is matched by exact alias against the
		// identity's contacts.
		String str  = toComboCtrl.getItem(toComboCtrl.getSelectionIndex());
		String[] result = str.split(",");
		IContact[] contacts = identity
				.getContacts();
		for (int i = 0; i < result.length; i++) {
			for (IContact contact : contacts) {
				if (contact.getAlaise().equals(result[i])) {
					if (!listOfReceivers.contains(contact)) {
						listOfReceivers.add(contact);
						break;
					}
				}
			}
		}

		// Copies the receiver list into an array. If it is empty, nothing is sent and the window
		// stays open.
		IContact[] friends = new IContact[listOfReceivers.size()];
		for (int i = 0; i < listOfReceivers.size(); i++) {
			friends[i] = listOfReceivers.get(i);
		}

		if (friends.length > 0) {
			ISpace sp = null;
			// Finds the target space by comparing getName with the combo text, which was filled
			// from toString. If none matches, no invitations are sent but the window still closes.
			String spaceName = workSpaceNamelabelCtrl.getItem(workSpaceNamelabelCtrl
					.getSelectionIndex());
			for (ISpace space :  identity.getSpaces()) {
				if (space.getName().equals(spaceName)) {
					sp = space;
				}
			}
			if (sp != null) {
				String role = roleComboCtrl
						.getItem(roleComboCtrl.getSelectionIndex());
				IContact[] receivers = friends;
				for (IContact eachContact : receivers) {
					// The first receiver already in the space shows an error and returns without
					// closing. Invitations already sent to earlier receivers in the loop remain
					// sent.
					if (sp.isMember(eachContact)) {
						MessageDialog
								.openError(
										getShell(),
										Messages.getString("InviteContactDialog.Error"),
										Messages.getString("InviteContactDialog.AlreadyAMember",
												eachContact.getAlaise()));
						return;
					}
					// Builds a separate message for each receiver, each with the editor's HTML and
					// every attached file.
					IMessage message = identity
							.createMessage(new IContact[] { eachContact });

					message.setMessage(messageWindow.getHTML());
					for (int j = 0; j < filesContentProvider.size(); j++) {
						message.addAttacment((File) filesContentProvider
								.get(j));
					}
					// A permission failure for one receiver is printed, and the loop goes on to
					// the next receiver.
					try {
						sp.inviteContact(eachContact, role, message);
					} catch (InsufficientPermissionException e) {
						e.printStackTrace();
					}
				}
			}

			// Clears the receiver list, reports SWT.OK as the return code, and disposes the shell,
			// which ends the window.
			listOfReceivers.clear();
			super.setReturnCode(SWT.OK);
			getShell().dispose();
		}
		
	}
	
	

	/**
	 * Reports SWT.CANCEL as the return code and closes the window without sending anything.
	 */
	private void cancelButtonCtrlWidgetSelected(SelectionEvent evt) {
		super.setReturnCode(SWT.CANCEL);
		super.close();
	}
}
