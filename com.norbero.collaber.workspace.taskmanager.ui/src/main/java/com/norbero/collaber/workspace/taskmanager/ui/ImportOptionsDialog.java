/*
 * A modal dialog that collects the file and options for a task import. Its area holds a read-only
 * path field, which only an Open button fills, plus two check boxes and three mutually exclusive
 * radio buttons. When OK is pressed, the widget states are copied into plain fields. The getters
 * return those fields after the dialog has closed. With no file chosen, OK shows a message box and
 * leaves the dialog open.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportOptionsDialog extends Dialog {
	Text fileName;
	/**
	 * Set only when the user picks a file in the Open dialog, not in okPressed. It can therefore
	 * be non-null even after a cancel, and it stays null until a file is picked.
	 */
	String importFileName;
	private Button assignToOption;
	private Button btImportSame;
	private Button btImportSub;
	private Button btImportOnSelected;
	/**
	 * Mode code written by okPressed: 1 for sub-level, 2 for same-level, 3 when neither of those
	 * is selected.
	 */
	private int importOption;
	private boolean assignedTo;
	private Button importStatus;
	private boolean importStatusOption;

	public ImportOptionsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("ImportOptionsDialog.ImportTaskPopupHead")); //$NON-NLS-1$
		Control part = super.createContents(parent);
		return part;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		// Three columns: the first row holds the label, the path field and the Open button. Every
		// later control spans all three columns, so each sits on its own row.
		GridLayout thisLayout = new GridLayout(3, false);
		thisLayout.marginLeft = 5;
		thisLayout.marginRight = 5;
		thisLayout.marginTop = 10;
		thisLayout.marginBottom = 5;

		top.setSize(417, 395);
		top.setLayout(thisLayout);

		Label fileNameLbl = new Label(top, SWT.NONE);
		fileNameLbl.setText(Messages.getString("ImportOptionsDialog.SelectFileLbl")); //$NON-NLS-1$

		// Read-only, so the path can only come from the file dialog opened by the button below.
		fileName = new Text(top, SWT.READ_ONLY | SWT.BORDER);
		GridData fileNameLd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		fileNameLd.widthHint = 200;
		fileName.setLayoutData(fileNameLd);
		fileName.setText(""); //$NON-NLS-1$

		Button fileOpen = new Button(top, SWT.NONE);
		fileOpen.setText(Messages.getString("ImportOptionsDialog.OpenBtn")); //$NON-NLS-1$
		fileOpen.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setText(Messages.getString("ImportOptionsDialog.FileDialogHead")); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] { "*.ctd" }); //$NON-NLS-1$
				fileDialog.setFilterExtensions(new String[] { "*.ctd" }); //$NON-NLS-1$
				String selected = fileDialog.open();
				// open() returns null when the dialog is cancelled
				if (selected != null) {
					fileName.setText(selected);
					importFileName = fileName.getText();
				}
			}
		});

		assignToOption = new Button(top, SWT.CHECK);
		assignToOption.setText(Messages.getString("ImportOptionsDialog.AssignToOption")); //$NON-NLS-1$
		assignToOption.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 3, 1));

		importStatus = new Button(top, SWT.CHECK);
		importStatus.setText(Messages.getString("ImportOptionsDialog.ImportStatusOption")); //$NON-NLS-1$
		importStatus.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 3, 1));

		// These radio buttons clear each other automatically; only one may be selected at once.
		btImportSub = new Button(top, SWT.RADIO | SWT.LEFT);
		// Sub-level import is preselected, so a mode is set even if the user touches no radio
		// button.
		btImportSub.setSelection(true);
		btImportSub.setText(Messages.getString("ImportOptionsDialog.ImportSubLevelOption")); //$NON-NLS-1$
		btImportSub.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true,
				false, 3, 1));

		btImportSame = new Button(top, SWT.RADIO | SWT.LEFT);
		btImportSame.setText(Messages.getString("ImportOptionsDialog.ImportSameLevelOption")); //$NON-NLS-1$
		btImportSame.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true,
				false, 3, 1));

		btImportOnSelected = new Button(top, SWT.RADIO | SWT.LEFT);
		btImportOnSelected.setText(Messages.getString("ImportOptionsDialog.ImportOnSelectedOption")); //$NON-NLS-1$
		btImportOnSelected.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
				true, false, 3, 1));
		return top;
	}

	public String getFileName() {
		return importFileName;
	}

	/**
	 * Returns 0 until okPressed has run with a file chosen.
	 */
	public int getImportOption() {
		return importOption;
	}

	/**
	 * Like the status option, this stays false until a successful OK copies the check box state.
	 */
	public boolean getAssignToOption() {
		return assignedTo;
	}

	public boolean getStatusOption() {
		return importStatusOption;
	}

	@Override
	protected void okPressed() {
		// A null or empty file name blocks closing, because super.okPressed is called only in this
		// branch.
		if (importFileName != null && !importFileName.equals("")) {
			if (btImportSub.getSelection()) {
				importOption = 1;
			} else if (btImportSame.getSelection()) {
				importOption = 2;
			} else {
				// Reached when neither of the first two radio buttons is selected, i.e. import on
				// selected.
				importOption = 3;
			}
			if (assignToOption.getSelection()) {
				assignedTo = true;
			} else {
				assignedTo = false;
			}
			if (importStatus.getSelection()) {
				importStatusOption = true;
			} else {
				importStatusOption = false;
			}
			super.okPressed();
		} else {
			MessageBox msg = new MessageBox(getShell(),
					SWT.OK | SWT.ICON_INFORMATION);
			msg.setText(Messages.getString("ImportOptionsDialog.ErrorHead")); //$NON-NLS-1$
			msg.setMessage(Messages.getString("ImportOptionsDialog.ErrorMessage")); //$NON-NLS-1$
			msg.open();
		}

	}

}
