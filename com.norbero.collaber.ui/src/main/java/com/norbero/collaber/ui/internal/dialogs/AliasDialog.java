/*
 * Asks for a new alias in a single text field prefilled with the current one. The result is
 * exposed through getAlias after the dialog closes.
 */
package com.norbero.collaber.ui.internal.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AliasDialog extends Dialog {

	private Composite composite;
	/**
	 * Starts as the caller's alias and is replaced only on OK, so after Cancel getAlias returns
	 * the value passed in.
	 */
	private String alias;
	private Text text;
	
	public AliasDialog(Shell parentShell, String alias) {
		super(parentShell);
		this.alias =alias;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Shell shell = this.getShell();

		shell.setText(Messages.getString("AliasDialog.ChangeAliasNameTxt")); //$NON-NLS-1$

		composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// Three columns: the label takes one, and the text field spans the other two, grabs spare
		// width and is at least 180 pixels wide.
		layout.numColumns = 3;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		layout.marginLeft = 5;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lbLabel1 = new Label(composite, SWT.NONE);
		lbLabel1.setText(Messages.getString("AliasDialog.ChangeAliasNameLbl")); //$NON-NLS-1$

		text = new Text(composite, SWT.BORDER);
		// The alias must be non-null, since SWT's Text.setText rejects null.
		text.setText(alias);
		GridData gd=new GridData();
		gd.horizontalSpan=2;
		gd.grabExcessHorizontalSpace=true;
		gd.minimumWidth=180;
		text.setLayoutData(gd);
		return composite;
	}

	@Override
	protected void okPressed() {
		// An empty field keeps the previous alias; any non-empty text, even all spaces, replaces
		// it.
		if(text.getText().length()>0){
			alias=text.getText();
		}
		super.okPressed();
	}
	public String getAlias(){
		return alias;
	}
	
}
