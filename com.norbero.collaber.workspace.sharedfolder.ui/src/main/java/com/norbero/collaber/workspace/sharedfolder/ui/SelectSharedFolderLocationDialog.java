/*
 * Dialog that lets the user pick the folder a shared-folder tool works on. It lays out a label, a
 * text field and a Browse button in one row. Browse opens a directory chooser and copies the
 * chosen folder into the field. On OK, non-blank field text takes priority over the browsed path.
 * The result is passed to the tool's setDirectoryPath before the dialog closes, and getPath
 * exposes it afterwards.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectSharedFolderLocationDialog extends Dialog {
	
	private Composite composite;
	private Button btBrowse;
	private Text txtLocation;
	private String path;
	private ISharedFolderTool tool;
	
	public SelectSharedFolderLocationDialog(Shell parentShell,ISharedFolderTool tool) {
		super(parentShell);
		this.tool=tool;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("SelectSharedFolderLocationDialog.SelectLocation")); //$NON-NLS-1$
		composite = new Composite(parent, SWT.NONE);
		// Three columns, one each for the label, the field and the button, keep them on a single
		// row.
		composite.setLayout(new GridLayout(3,false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label lbTitle = new Label(composite, SWT.WRAP);
		lbTitle.setText(Messages.getString("SelectSharedFolderLocationDialog.SelectLocation2")); //$NON-NLS-1$
		lbTitle.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		txtLocation=new Text(composite,SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Without a minimum width the field could shrink to almost nothing, because the label and
		// button take their natural size.
		data.minimumWidth=200;
		txtLocation.setLayoutData(data);
		btBrowse=new Button(composite,SWT.PUSH);
		btBrowse.setText(Messages.getString("SelectSharedFolderLocationDialog.Browse")); //$NON-NLS-1$
		btBrowse.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				browseWidgetSelected();
			};
		});
		return composite;
	}
	
	protected void browseWidgetSelected() {
		DirectoryDialog dialog=new DirectoryDialog(getShell());
		String path = dialog.open();
		// Cancelling the chooser returns null, which clears any earlier browsed path while the
		// field keeps its text.
		this.path=path;
		if (path != null) {
			txtLocation.setText(path);
		}
	}
	
	/**
	 * Returns null until Browse returns a folder or OK is pressed with non-blank field text.
	 */
	public String getPath() {
		return path;
	}
	
	@Override
	protected void okPressed() {
		// The folder typed in the field or chosen through Browse is applied. A null path leaves
		// the tool unchanged but still closes the dialog.
		if (txtLocation.getText().trim().length() > 0) {
			// Edited text replaces the browsed value, so "  /data/share " is stored as
			// "/data/share".
			path = txtLocation.getText().trim();
		}
		if (path!=null) {
			tool.setDirectoryPath(path);
		}
		super.okPressed();
	}
}
