/*
 * Modal dialog that asks for a message before a workspace restore. It shows a wrapped prompt above
 * a scrolling text box and relabels the OK button as Restore. The dialog closes only when the text
 * is not blank. The accepted text is then kept for getMessageContent.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.workspace.backupagent.IRestorePoint;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RestoreWorkspaceDialog extends Dialog {

	private StyledText txtContent;
	private IRestorePoint restorePoint;
	private String text;

	protected RestoreWorkspaceDialog(Shell parentShell,
			IRestorePoint restorePoint) {
		super(parentShell);
		this.restorePoint = restorePoint;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Both the label and the text box fill and grab extra space in a single-column grid.
		parent.setLayout(new GridLayout());
		getShell().setText(Messages.getString("RestoreWorkspaceDialog.RestoreWorkspace"));
		
		Label lbTitle = new Label(parent, SWT.WRAP);
		lbTitle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		lbTitle.setText(Messages.getString("RestoreWorkspaceDialog.MessageTitle"));

		txtContent = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL
				| SWT.WRAP | SWT.MULTI);
		txtContent.setText("");

		GridData textboxLData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Gives the text box a starting height of 200 pixels, since an empty multi-line box would
		// otherwise be laid out very short.
		textboxLData.heightHint = 200;

		txtContent.setLayoutData(textboxLData);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Index 0 is the OK button that the superclass creates, so this renames OK to Restore.
		getButton(0).setText(Messages.getString("RestoreWorkspaceDialog.Restore"));
	}

	@Override
	protected void okPressed() {
		// Text that is empty or only whitespace shows a notice and returns without closing the
		// dialog, so the caller never gets a blank message.
		if (txtContent.getText().trim().equals("")) {
			MessageDialog.openInformation(getShell(), Messages.getString("RestoreWorkspaceDialog.EmptyMessageTitle"),
					Messages.getString("RestoreWorkspaceDialog.EmptyMessageContent"));
			return;
		}
		text = txtContent.getText();
		super.okPressed();
	}

	public String getMessageContent() {

		// Null until OK is accepted, so it stays null after Cancel.
		return text;
	}

}
