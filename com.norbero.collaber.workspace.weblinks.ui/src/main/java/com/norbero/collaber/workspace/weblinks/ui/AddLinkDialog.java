/*
 * Collects a title and an address; okPressed checks the trimmed address against the tool's current
 * links, and only an accepted OK copies both trimmed values into fields that outlive the widgets.
 * Callers read getLinkTitle and getUrl after open returns OK; until then both are null.
 */
package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new link's title and address. OK is refused with a message while the address is
 * empty or already one of the tool's links, which the tool would refuse silently.
 */
public class AddLinkDialog extends Dialog {
	private IWebLinksTool tool;
	private Text titleT;
	private Text urlT;
	private String linkTitle;
	private String url;

	public AddLinkDialog(Shell parentShell, IWebLinksTool tool) {
		super(parentShell);
		this.tool = tool;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("AddLinkDialog.AddLink"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));
		new Label(comp, SWT.NONE).setText(Messages
				.getString("AddLinkDialog.Title"));
		titleT = new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleData.widthHint = 300;
		titleT.setLayoutData(titleData);
		new Label(comp, SWT.NONE).setText(Messages
				.getString("AddLinkDialog.Url"));
		urlT = new Text(comp, SWT.SINGLE | SWT.BORDER);
		urlT.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return comp;
	}

	@Override
	protected void okPressed() {
		// Trimmed, so an address of only blanks counts as empty and surrounding blanks cannot hide
		// a duplicate.
		String address = urlT.getText().trim();
		if (address.equals("")) {
			refuse("AddLinkDialog.EnterUrl");
			return;
		}
		for (IWebLink link : tool.getLinks()) {
			// An exact string match: addresses that differ only in case or by a trailing slash
			// both pass as new.
			if (link.getUrl().equals(address)) {
				refuse("AddLinkDialog.LinkExists");
				return;
			}
		}
		// Copied before super.okPressed closes the dialog and disposes the Text widgets; the title
		// is not checked and may be empty.
		linkTitle = titleT.getText().trim();
		url = address;
		super.okPressed();
	}

	/**
	 * The caller returns without calling super.okPressed, so the dialog stays open with focus back
	 * on the address field.
	 */
	private void refuse(String messageKey) {
		MessageDialog.openError(getShell(), Messages
				.getString("AddLinkDialog.Error"), Messages.getString(messageKey));
		urlT.setFocus();
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public String getUrl() {
		return url;
	}
}
