/*
 * Shows a window for inviting people to a space by email: the user enters comma-separated
 * addresses, picks a space they may invite to, a role they may invite as, and a message. Choosing
 * a space in the workspace combo sets the space field and refills the role combo through
 * fillRoleComboCtrl. On Invite, the addresses are checked and the inputs are copied into fields.
 * An invitation file for the space and role is then written to the working directory, and
 * sendSpaceInvitation posts it with the form data as a multipart HTTP request inside a BusyDialog.
 * notifyError or notifyClose then reports the outcome on the UI thread.
 */
package com.norbero.collaber.ui.internal.dialogs;

import HTTPClient.Codecs;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.BusyDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InviteEmailContactDialog extends ApplicationWindow {
	private static String FS = System.getProperty("file.separator");
	private Link addMoreLinkCtrl;
	private Combo workSpaceNamelabelCtrl;
	private Button cancelButtonCtrl;
	private Button inviteButtonCtrl;
	private Button requiredCheckBoxCtrl;
	private Combo roleComboCtrl;
	private Text txtToContact;
	private ISpace space;
	private IIdentity identity;
	private IContact contact;
	private ArrayList<IContact> listOfReceivers = new ArrayList<IContact>();
	private Composite top;
	private StyledText txtContent;
	/**
	 * These four values are captured from the widgets on the UI thread in the Invite handler, then
	 * read by the Runnable given to BusyDialog, so the send step does not touch widgets for its
	 * inputs.
	 */
	private String recipients;
	private String messageContent;
	private String selectedRole;
	private String savedPath;
	private String[] emailAddresses;

	/**
	 * Requires a structured selection, because the cast is unchecked. The space is set only when
	 * the first selected element is an ISpace; otherwise it stays null until the user picks one in
	 * the workspace combo.
	 */
	public InviteEmailContactDialog(Shell shell, IIdentity identity,
			ISelection selection) {
		super(shell);
		this.identity = identity;
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			space = (ISpace) obj;
		}
	}

	/**
	 * Same as the other constructor, but also keeps addresses that initGUI joins into the
	 * recipients field.
	 */
	public InviteEmailContactDialog(Shell shell, IIdentity identity,
			ISelection selection, String[] emailAddresses) {
		super(shell);
		this.identity = identity;
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			space = (ISpace) obj;
		}
		this.emailAddresses = emailAddresses;
	}

	protected Control createContents(Composite parent) {
		getShell().setText("Invite contact via Email");
		initGUI(parent);
		return parent;
	}

	/**
	 * Builds a two-column grid of label and control rows. Any exception during construction is
	 * only printed, which leaves whatever widgets were already created in place.
	 */
	private void initGUI(Composite parent) {
		try {
			top = new Composite(parent, SWT.NONE);
			top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			top.setLayout(new GridLayout(2, false));
			Label toTextCtrl = new Label(top, SWT.NONE);
			toTextCtrl.setText(Messages.getString("InviteContactDialog.1"));
			txtToContact = new Text(top, SWT.BORDER);
			txtToContact.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			if (emailAddresses != null) {
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < emailAddresses.length; i++) {
					buff.append(emailAddresses[i]);
					if (i != emailAddresses.length - 1) {
						buff.append(",");
					}
				}
				txtToContact.setText(buff.toString());
			}
			Label label1 = new Label(top, SWT.NONE);
			label1.setText(Messages
					.getString("InviteContactDialog.WorkSpaceLbl"));
			// Only spaces whose identity member passes the PERMISSION_INVITE_MEMBER check are
			// offered, keyed by their toString text.
			workSpaceNamelabelCtrl = new Combo(top, SWT.READ_ONLY);
			for (ISpace space : identity.getSpaces()) {
				IMember identityMember = space.getIdentityMember();
				if (space.getPermission("PERMISSION_INVITE_MEMBER").check(
						identityMember)) {
					workSpaceNamelabelCtrl.add(space.toString());
				}
			}
			int i = 0;
			// Preselects the space from the constructor by matching toString text. A programmatic
			// select does not fire the selection listener, so the space field stays as the
			// constructor set it.
			if (this.space != null) {
				for (ISpace space : identity.getSpaces()) {
					if (this.space.toString().equals(space.toString())) {
						workSpaceNamelabelCtrl.select(workSpaceNamelabelCtrl.indexOf(space.toString()));
					}
					i++;
				}
			}
			workSpaceNamelabelCtrl.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Maps the chosen item text back to an ISpace by toString. When two spaces
					// share the same text, the first one in getSpaces wins.
					if (workSpaceNamelabelCtrl.getSelectionIndex() != -1) {
						for (ISpace eachSpace : identity.getSpaces()) {
							if (workSpaceNamelabelCtrl.getItem(
									workSpaceNamelabelCtrl.getSelectionIndex())
									.equals(eachSpace.toString())) {
								space = eachSpace;
								break;
							}
						}
						roleComboCtrl.setEnabled(true);
						roleComboCtrl.removeAll();
						fillRoleComboCtrl();
					}
				}
			});

			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
			workSpaceNamelabelCtrl.setLayoutData(data);
			Label roleTxtCtrl = new Label(top, SWT.NONE);
			roleTxtCtrl.setText(Messages.getString("InviteContactDialog.RoleLbl"));
			roleComboCtrl = new Combo(top, SWT.READ_ONLY);
			roleComboCtrl.setEnabled(true);
			// At this point the role list reflects the constructor's space; with no space it stays
			// empty until a workspace is chosen.
			fillRoleComboCtrl();
			GridData data1 = new GridData(SWT.FILL, SWT.NONE, true, false);
			roleComboCtrl.setLayoutData(data1);
			Label msgTxtCtrl = new Label(top, SWT.NONE);
			msgTxtCtrl.setText(Messages.getString("InviteContactDialog.MessageLbl"));
			GridData data2 = new GridData();
			msgTxtCtrl.setLayoutData(data2);
			txtContent = new StyledText(top, SWT.MULTI | SWT.WRAP | SWT.BORDER
					| SWT.V_SCROLL);
			// The message box spans both grid columns, with a preferred size of 300 by 200 pixels.
			GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
			textboxLData.widthHint = 300;
			textboxLData.heightHint = 200;
			textboxLData.horizontalSpan = 2;
			txtContent.setLayoutData(textboxLData);
			Composite bottom = new Composite(top, SWT.NONE);
			bottom.setLayout(new GridLayout(2, false));
			bottom.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,
					3, 1));
			requiredCheckBoxCtrl = new Button(bottom, SWT.CHECK | SWT.LEFT);
			requiredCheckBoxCtrl.setLayoutData(new GridData(SWT.FILL,
					SWT.NONE, true, false, 2, 1));
			requiredCheckBoxCtrl
					.setText(Messages.getString("InviteContactDialog.RequireAcceptanceInfoTxt"));
			requiredCheckBoxCtrl.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					requiredCheckBoxCtrlWidgetSelected(evt);
				}
			});
			// The checkbox is created and wired to a handler that only prints the event, but it is
			// never shown.
			requiredCheckBoxCtrl.setVisible(false);
			inviteButtonCtrl = new Button(bottom, SWT.PUSH | SWT.CENTER);
			inviteButtonCtrl
					.setImage(CollaberUiImages.INVITECON.createImage());
			inviteButtonCtrl.setText(Messages.getString("InviteContactDialog.InviteTxt"));
			inviteButtonCtrl.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					inviteButtonCtrlWidgetSelected(evt);
				}
			});
			GridData data3 = new GridData(SWT.RIGHT, SWT.NONE, true, false);
			inviteButtonCtrl.setLayoutData(data3);
			cancelButtonCtrl = new Button(bottom, SWT.PUSH | SWT.CENTER);
			cancelButtonCtrl.setImage(CollaberUiImages.CANCEL.createImage());
			cancelButtonCtrl.setText(Messages.getString("InviteContactDialog.CancelTxt"));
			cancelButtonCtrl.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					cancelButtonCtrlWidgetSelected(evt);
				}
			});
			top.layout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists each space role that at least one of the identity member's roles may invite as. The
	 * indexOf check keeps display names unique, so if two of the member's roles can both invite as
	 * "Reader", it appears once. With a null space the combo is left as it is.
	 */
	public void fillRoleComboCtrl() {
		if (space != null) {
			IMember member = space.getIdentityMember();
			IRole[] ourRoles = member.getRoles();
			roleComboCtrl.removeAll();
			for (IRole role : space.getRoles()) {
				for (IRole ourRole : ourRoles) {
					if (ourRole.canInviteAs(role)
							&& roleComboCtrl.indexOf(role.getDisplayName()) == -1) {
						roleComboCtrl.add(role.getDisplayName());
					}
				}
			}
		}
	}

	private void requiredCheckBoxCtrlWidgetSelected(SelectionEvent evt) {
		System.out.println("requiredCheckBoxCtrl.widgetSelected, event=" + evt);
	}

	private void inviteButtonCtrlWidgetSelected(SelectionEvent evt) {
		String[] emails = txtToContact.getText().split(",");
		for (String email : emails) {
			if (!email.contains("@") || !email.contains(".")) {
				MessageDialog.openError(
						getShell(),
						Messages.getString("InviteEmailContactDialog.InviteEmailContact"),
						Messages.getString("InviteEmailContactDialog.InvalidEmail"));
				return;
			}
		}
		this.recipients = txtToContact.getText();
		this.messageContent = txtContent.getText();
		// Nothing is sent until a role is selected, because getItem(-1) throws on an empty selection.
		if (roleComboCtrl.getSelectionIndex() == -1) {
			return;
		}
		selectedRole = roleComboCtrl.getItem(roleComboCtrl.getSelectionIndex());
		// The file path is relative to the process working directory and named after the space;
		// sendSpaceInvitation uploads and then deletes it.
		savedPath = "./" + space.getName() + ".csi";
		BusyDialog.show(getShell(), Messages.getString("InviteEmailContactDialog.Sending"),
				Messages.getString("InviteEmailContactDialog.PleaseWait"), new Runnable() {
					@Override
					public void run() {
						try {
							// InsufficientPermissionException is only printed here, so neither
							// notifyError nor notifyClose runs, and the window stays open.
							space.createInvitationFile(savedPath, selectedRole,
									true);
							sendSpaceInvitation();
						} catch (InsufficientPermissionException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Builds 13 form fields, of which the esh_formmail entries other than submit and subject are
	 * sent empty, and one file part that names savedPath. It posts them as multipart form data and
	 * then tells the UI thread whether to show an error or close.
	 */
	private void sendSpaceInvitation() {
		try {
			NVPair[] formData = new NVPair[13];
			formData[0] = new NVPair("formmail_submit", "Y");
			formData[1] = new NVPair("esh_formmail_subject",
					Messages.getString("InviteEmailContactDialog.CollaberInvitationSubject"));
			formData[2] = new NVPair("esh_formmail_cc", "");
			formData[3] = new NVPair("esh_formmail_bcc", "");
			formData[4] = new NVPair("esh_formmail_return_subject", "");
			formData[5] = new NVPair("esh_formmail_return_msg", "");
			formData[6] = new NVPair("esh_formmail_mail_and_file", "");
			formData[7] = new NVPair("esh_formmail_charset", "");

			formData[8] = new NVPair("Sender_Name", identity.getName());
			formData[9] = new NVPair("Space", space.getName());
			formData[10] = new NVPair("Sender_Email_Address", identity.getEmailAddress());
			formData[11] = new NVPair("Recipient_Email_Address", recipients);
			formData[12] = new NVPair("Message_content", this.messageContent);
			
			NVPair[] files = new NVPair[1];
			files[0] = new NVPair("Invitation_File", savedPath);
			NVPair hdrs[] = new NVPair[1];
			// mpFormDataEncode fills hdrs[0] with the multipart Content-Type header, which must
			// accompany the encoded body in the Post call.
			byte[] data = Codecs.mpFormDataEncode(formData, files, hdrs);
			HTTPConnection con = new HTTPConnection("www.invite-service.example");
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);
			rsp = con.Post("/invite/invitation.php", data, hdrs);
			// the invitation file is only needed for the upload
			File file = new File(savedPath);
			file.delete();
			// Any status of 300 or above counts as failure: 200 closes the window, while 302 or
			// 404 shows the connection error. The file is deleted before this check, but not when
			// Post throws.
			if (rsp.getStatusCode() >= 300) {
				notifyError();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyError();
			return;
		}
		notifyClose();
	}

	/**
	 * asyncExec queues the error box on the UI thread, whichever thread this is called from.
	 */
	private void notifyError() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(getShell(),
						Messages.getString("InviteEmailContactDialog.InviteEmailContact"),
						Messages.getString("InviteEmailContactDialog.ConnectionError"));
			}
		});
	}

	/**
	 * Like notifyError, the window is closed from the UI thread's event queue rather than
	 * directly.
	 */
	private void notifyClose() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
	}

	/**
	 * Callers reading the return code see SWT.OK here and SWT.CANCEL from the Cancel button.
	 */
	protected void closeDialog() {
		super.setReturnCode(SWT.OK);
		this.getShell().dispose();
	}

	private void cancelButtonCtrlWidgetSelected(SelectionEvent evt) {
		super.setReturnCode(SWT.CANCEL);
		super.close();
	}
}
