/*
 * Asks whether a pasted discussion topic becomes a new main topic or a sub-topic, using two radio
 * buttons with the main-topic option preselected. The choice is read only when OK is pressed and
 * is kept after the dialog closes. Callers should query doPasteAsMainTopic after open returns OK;
 * on cancel it stays true.
 */
package com.norbero.collaber.workspace.discussion.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DiscussionTopicPasteDialog extends Dialog {

	private Button btMain;
	private Button btSub;
	private boolean doPasteAsMainTopic = true;

	protected DiscussionTopicPasteDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("DiscussionTopicPasteDialog.Paste"));
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		Label lbTitle = new Label(parent, 0);
		lbTitle.setText(Messages.getString("DiscussionTopicPasteDialog.PasteMessage"));

		btMain = new Button(parent, SWT.RADIO);
		btMain.setText(Messages.getString("DiscussionTopicPasteDialog.PasteAsNewTopic"));
		btMain.setSelection(true);

		btSub = new Button(parent, SWT.RADIO);
		btSub.setText(Messages.getString("DiscussionTopicPasteDialog.PasteAsSubTopic"));
		btSub.setSelection(false);
		return parent;
	}

	public boolean doPasteAsMainTopic() {
		return doPasteAsMainTopic;
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog and disposes the buttons.
		doPasteAsMainTopic = btMain.getSelection();
		super.okPressed();
	}

}
