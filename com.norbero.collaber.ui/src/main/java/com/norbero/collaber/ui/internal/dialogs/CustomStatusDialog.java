/*
 * A JFace dialog that asks for a free-text status message and a busy checkbox. The widget values
 * are copied into fields only in okPressed, so getCustomMessage returns null and isBusy false
 * unless the user confirmed with OK.
 */
package com.norbero.collaber.ui.internal.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomStatusDialog extends Dialog {

	private Text messageBoxEdit;
	private Button busyIcon;
	private String customMessage;
	private boolean isBusy;

	public CustomStatusDialog(Shell parent, int style) {
		super(new Shell(Display.getDefault()));
	}

	public String getCustomMessage() {
		return customMessage;
	}

	public boolean isBusy() {
		return isBusy;
	}

	protected Control createDialogArea(Composite parent) {
		// Set the window title
		getShell().setText(Messages.getString("CustomStatusDialog.StatusCustomTxt")); //$NON-NLS-1$

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		parent.setLayout(new GridLayout(1, false));
		Label lbTitle = new Label(parent, SWT.LEFT);
		lbTitle.setText(Messages.getString("CustomStatusDialog.StatusLbl")); //$NON-NLS-1$

		lbTitle.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1,
				1));

		messageBoxEdit = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		messageBoxEdit.setEditable(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.minimumHeight = 75;
		gd.horizontalIndent = 0;
		messageBoxEdit.setLayoutData(gd);

		busyIcon = new Button(parent, SWT.CHECK | SWT.LEFT);
		GridData dataBusy = new GridData(SWT.LEFT, SWT.NONE, false, false, 1,
				1);
		busyIcon.setLayoutData(dataBusy);
		busyIcon.setText(Messages.getString("CustomStatusDialog.StatusBusyIconTxt")); //$NON-NLS-1$
		return parent;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog; after that the widgets can no
		// longer be queried.
		customMessage = messageBoxEdit.getText();
		isBusy = busyIcon.getSelection();
		super.okPressed();
	}
}
