/*
 * Builds an activation dialog whose area holds two radio buttons, each followed by a group of
 * explanatory labels. The first group also has a key entry field, and an empty table viewer sits
 * at the bottom. All text comes from Messages keys. No listener or result accessor is attached, so
 * the dialog only lays out widgets and reads nothing back.
 */
package com.norbero.collaber.ui.internal.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ActivationDialog extends Dialog {
	
	/**
	 * First radio choice. It and button2 are both direct children of parent, so SWT treats them as
	 * one radio set, and selecting one clears the other.
	 */
	private Button radio1;
	private Group group1;
	private Label label1;
	private Label label5;
	private Text text1;
	private Label label2;
	private Label label3;
	private Button button2;
	private Group group2;
	private Label label4;
	private TableViewer tableViewer;

	protected Control createDialogArea(Composite parent) {

		radio1 = new Button(parent, SWT.RADIO | SWT.LEFT);
		radio1.setText(Messages.getString("ActivationDialog.Activate")); //$NON-NLS-1$
		group1 = new Group(parent, SWT.NONE);
		GridLayout group1Layout = new GridLayout();
		group1Layout.makeColumnsEqualWidth = true;
		// Two equal columns make group1 fill row by row: label1 and label5 share the first row,
		// text1 and label2 the second, and label3 sits alone in the third.
		group1Layout.numColumns = 2;
		group1.setLayout(group1Layout);
		{
			GridData group1LData = new GridData();
			group1.setLayoutData(group1LData);
		}
		label1 = new Label(group1, SWT.NONE);
		GridData label1LData = new GridData();
		label1.setLayoutData(label1LData);
		label1.setText(Messages.getString("ActivationDialog.EnterKey")); //$NON-NLS-1$
		label5 = new Label(group1, SWT.RIGHT);
		GridData label5LData = new GridData();
		label5.setLayoutData(label5LData);
		label5.setText(Messages.getString("ActivationDialog.WhereisKey")); //$NON-NLS-1$
		{
			GridData text1LData = new GridData();
			text1 = new Text(group1, SWT.BORDER);
			text1.setLayoutData(text1LData);
		}
		label2 = new Label(group1, SWT.RIGHT);
		GridData label2LData = new GridData();
		label2.setLayoutData(label2LData);
		label2.setText(Messages.getString("ActivationDialog.BuyLicense")); //$NON-NLS-1$
		label3 = new Label(group1, SWT.NONE);
		GridData label3LData = new GridData();
		label3.setLayoutData(label3LData);
		label3.setText(Messages.getString("ActivationDialog.eg")); //$NON-NLS-1$
		button2 = new Button(parent, SWT.RADIO | SWT.LEFT);
		{
			GridData button2LData = new GridData();
			button2LData.grabExcessHorizontalSpace = true;
			button2.setLayoutData(button2LData);
		}
		button2.setText(Messages.getString("ActivationDialog.ContinueTrail")); //$NON-NLS-1$
		group2 = new Group(parent, SWT.NONE);
		GridLayout group2Layout = new GridLayout();
		group2Layout.makeColumnsEqualWidth = true;
		group2.setLayout(group2Layout);
		{
			GridData group2LData = new GridData();
			group2.setLayoutData(group2LData);
		}
		label4 = new Label(group2, SWT.NONE);
		GridData label4LData = new GridData();
		label4.setLayoutData(label4LData);
		label4
				.setText(Messages.getString("ActivationDialog.TailPeriodMessage")); //$NON-NLS-1$

		// No content provider or input is set here, so the viewer's table shows no rows.
		tableViewer = new TableViewer(parent);
		// Returns parent itself rather than a new composite, since every widget above was added
		// straight to it.
		return parent;
	}

	/**
	 * Protected, so only subclasses or classes in this package can construct the dialog.
	 */
	protected ActivationDialog(Shell parentShell) {
		super(parentShell);

	}

}
