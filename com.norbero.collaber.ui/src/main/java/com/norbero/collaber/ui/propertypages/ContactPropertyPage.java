/*
 * Property page showing one contact's details and actions. setElement stores the contact, taking
 * it from a member when given one, and must run before createContents, which reads it to build a
 * bold name label, a form-text section with alias, email, formatted fingerprint, status and
 * last-seen date, and a column of action buttons. The button listeners open dialogs for messaging,
 * alias, authentication and workspace invitation, or save the contact to a file. After the alias
 * dialog closes, fillControls rebuilds the form text from the contact's current values.
 */
package com.norbero.collaber.ui.propertypages;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.internal.dialogs.AliasDialog;
import com.norbero.collaber.ui.internal.dialogs.AuthenticateDialog;
import com.norbero.collaber.ui.internal.dialogs.InviteContactDialog;

import java.io.IOException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ContactPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	private Label nameL;
	private Button sendL;
	private Button authenicateB;
	private Button inviteToWorkSpace;
	/**
	 * Set only by setElement; the page's methods read it without a null check, so it must be set
	 * before the page is shown.
	 */
	private IContact con;
	private Composite top;
	private Button aliasButton;
	private Button sendMessageB;
	private FormText text;

	@Override
	protected Control createContents(Composite parent) {
		// The page has nothing to apply, so the default and apply buttons are hidden.
		noDefaultAndApplyButton();
		FormToolkit toolKit = new FormToolkit(parent.getDisplay());
		top = toolKit.createComposite(parent, SWT.BORDER);
		GridLayout thisLayout = new GridLayout(2, false);
		thisLayout.marginTop = 10;
		thisLayout.verticalSpacing = 10;
		top.setLayout(thisLayout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		nameL = toolKit.createLabel(top, con.getName(), SWT.NONE);
		GridData nameData = new GridData();
		nameData.horizontalSpan = 2;
		nameL.setLayoutData(nameData);
		nameL.setFont(new Font(getShell().getDisplay(), "Tahoma", 12,
				SWT.BOLD));
		Section section = toolKit.createSection(top, Section.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		section.setText(Messages.getString("ContactPropertyPage.DetailsTxt")); //$NON-NLS-1$
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		text = toolKit.createFormText(section, true);
		// Alias, email and status text are escaped because setText below parses tags;
		// Messages.getString receives the form key with these five values.
		String message = Messages.getString("ContactPropertyPage.Form", escapeMarkup(con.getAlaise()),  escapeMarkup(con.getEmailAddress()), getFingerPrint(), escapeMarkup(con.getStatusText()), con.getLastSeenDate());
		text.setText(message, true, false);
		section.setClient(text);
		Composite btComposite = toolKit.createComposite(top, 0);
		btComposite.setLayout(new GridLayout());
		btComposite.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true));
		GridData btData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sendMessageB = toolKit.createButton(btComposite, Messages.getString("ContactPropertyPage.SendMessageTxt"), SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		sendMessageB.setLayoutData(btData);
		sendMessageB.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sendMessageButtonSelected();
			}
		});
		aliasButton = toolKit.createButton(btComposite, Messages.getString("ContactPropertyPage.AliasLbl"), SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		aliasButton.setLayoutData(btData);
		aliasButton.addSelectionListener(aliasListener);
		authenicateB = toolKit.createButton(btComposite, Messages.getString("ContactPropertyPage.AuthContactTxt"), SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		authenicateB.setLayoutData(btData);
		authenicateB.addSelectionListener(aListener);
		sendL = toolKit.createButton(btComposite, Messages.getString("ContactPropertyPage.SaveContactAsFileTxt"), SWT.PUSH | SWT.CENTER);//$NON-NLS-1$
		sendL.setLayoutData(btData);
		sendL.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveContactLnkSelected();
			}
		});
		inviteToWorkSpace = toolKit.createButton(btComposite,
				Messages.getString("ContactPropertyPage.InviteToWorkSpaceLbl"), SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		inviteToWorkSpace.setLayoutData(btData);
		inviteToWorkSpace.addSelectionListener(inviteListener);
		// For a contact whose name equals its identity's name, ignoring case, messaging, alias,
		// authentication and invite are disabled; saving to file stays enabled.
		if (con.getName().equalsIgnoreCase(con.getIdentity().getName())) {
			sendMessageB.setEnabled(false);
			aliasButton.setEnabled(false);
			inviteToWorkSpace.setEnabled(false);
			authenicateB.setEnabled(false);
			top.layout();
		}
		parent.layout();
		toolKit.adapt(parent);
		return parent;
	}

	protected void sendMessageButtonSelected() {
		SendMessageDialog dialog = new SendMessageDialog(this.top.getShell(),
				con.getIdentity(), new IContact[] { con });
		dialog.open();
	}

	private SelectionListener inviteListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			InviteContactDialog inviteDialog = new InviteContactDialog(
					top.getShell(), con.getIdentity(), con);
			inviteDialog.open();
		}
	};
	private SelectionListener aliasListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			AliasDialog aliasDialog = new AliasDialog(getShell(), con.getAlaise());
			// The alias changes only when the dialog ends with OK; the form text is refreshed
			// either way.
			if (aliasDialog.open() == Window.OK) {
				con.setAlaise(aliasDialog.getAlias());
			}
			fillControls();
		}
	};
	private SelectionListener aListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent evt) {

		}

		public void widgetSelected(SelectionEvent evt) {
			AuthenticateDialog aDialog = new AuthenticateDialog(getShell(),
					con);
			aDialog.open();
		}
	};

	protected void saveContactLnkSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages
				.getString("ContactPropertyPage.ExportContactInfoAsTxt")); //$NON-NLS-1$
		dialog.setFilterNames(new String[] { Messages
				.getString("ContactPropertyPage.CollaberContactTypeTxt") }); //$NON-NLS-1$
		dialog.setFilterExtensions(new String[] { "*.ccd" }); //$NON-NLS-1$
		// open returns null when the dialog is cancelled, so nothing is written; an IOException
		// from the write is only printed.
		String path = dialog.open();
		if (path != null) {
			try {
				con.saveToFile(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void fillControls() {
		noDefaultAndApplyButton();
		String message = Messages.getString("ContactPropertyPage.Form", escapeMarkup(con.getAlaise()),  escapeMarkup(con.getEmailAddress()), getFingerPrint(), escapeMarkup(con.getStatusText()), con.getLastSeenDate());
		text.setText(message, true, false);
	}

	private static String escapeMarkup(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// & is replaced first so the entities added by the later replacements are not escaped a
		// second time; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\"", "&quot;").replace("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Splits the fingerprint into 4-character blocks joined alternately by '-' and ':'. Inserting
	 * from the last boundary backwards keeps the earlier offsets valid: for AAAABBBBCCCCDDDD, res
	 * runs 3, 2, 1 and puts '-' at 12, ':' at 8 and '-' at 4, giving AAAA-BBBB:CCCC-DDDD. A tail
	 * shorter than 4 characters stays on the last block, and 4 characters or fewer get no
	 * separator.
	 */
	private String getFingerPrint() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(con.getFingerPrint());
		int res = buffer.length() / 4;
		res--;
		for (; res > 0;res--) {
			// (4 * res) % 8 is 0 exactly when res is even.
			if (((4 * res) % 8) == 0) {
				buffer.insert(4 * res, ':');
			} else {
				buffer.insert(4 * res, '-');
			}
		}
		return buffer.toString();
	}

	@Override
	public IAdaptable getElement() {
		return con;
	}

	@Override
	public void setElement(IAdaptable element) {
		if (element instanceof IMember) {
			this.con = ((IMember) element).getContact();
		} else {
			this.con = (IContact) element;
		}
	}

}
