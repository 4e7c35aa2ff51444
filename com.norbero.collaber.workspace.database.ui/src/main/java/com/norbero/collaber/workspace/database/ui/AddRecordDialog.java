/*
 * Dialog that builds one labelled text field per table column and, on OK, passes the trimmed field
 * texts to the editor. The four-argument constructor opens it in edit mode, with an existing
 * record whose values fill the fields; the other constructor opens it for a new record. While
 * every field is blank, OK shows an error box and nothing is saved. Otherwise the editor's
 * updateRecord or addRecord runs before the dialog closes.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddRecordDialog extends Dialog {

	private ITable table = null;

	private ITableRecord record = null;

	private Text[] recordFields;

	private DatabaseToolEditor editor;

	/**
	 * Fixed by the constructor; selects the title, whether the fields are filled in and which
	 * editor method okPressed calls.
	 */
	private boolean isEditMode = false;

	protected AddRecordDialog(DatabaseToolEditor editor, Shell parentShell,
			ITable table) {
		super(parentShell);
		this.table = table;
		this.editor = editor;
		this.isEditMode = false;
	}

	public AddRecordDialog(DatabaseToolEditor editor, Shell parentShell,
			ITable table, ITableRecord record) {
		super(parentShell);
		this.table = table;
		this.record = record;
		this.editor = editor;
		this.isEditMode = true;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("AddRecordDialog.AddRecord"));
		if (isEditMode) {
			// Edit mode replaces the localized title just set with a fixed one.
			getShell().setText("Edit record");
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 20;
		composite.setLayout(layout);

		Label lbRecord = new Label(composite, SWT.LEFT);
		lbRecord.setText(Messages.getString("AddRecordDialog.RecordData")); //$NON-NLS-1$
		GridData lbData = new GridData();
		lbData.horizontalSpan = 2;
		lbRecord.setLayoutData(lbData);

		String[] columnNames = table.getColumnNames();
		// With no column names no fields are built and only the heading label is shown.
		if (columnNames != null) {
			recordFields = new Text[columnNames.length];
			// Fields stretch across the second grid column and are never narrower than 200 pixels.
			GridData txtData = new GridData(SWT.FILL, SWT.NONE, true, false);
			txtData.minimumWidth = 200;
			for (int i = 0; i < columnNames.length; i++) {
				Label lbCol = new Label(composite, SWT.LEFT);
				lbCol.setText(columnNames[i] + ":");
				recordFields[i] = new Text(composite, SWT.BORDER);
				recordFields[i].setLayoutData(txtData);
			}

			if (isEditMode) {
				fillComponents();
			}

			return composite;
		}
		return composite;
	}

	/**
	 * Copies values by position, so the record must hold at least one value per column or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void fillComponents() {
		for (int i = 0; i < recordFields.length; i++) {
			recordFields[i].setText(record.getValues()[i]);
		}

	}

	/**
	 * Reads the widgets, so it must run before the dialog closes and disposes them; each text is
	 * trimmed, so "  42 " becomes "42".
	 */
	public String[] getValues() {
		String[] values = new String[table.getColumnNames().length];
		for (int i = 0; i < table.getColumnNames().length; i++) {
			values[i] = recordFields[i].getText().trim();
		}
		return values;
	}

	@Override
	protected void okPressed() {
		// A field of only spaces counts as blank: with two columns holding "  " and "", the record
		// is empty and the error box appears.
		boolean isEmpty = true;
		for (int i = 0; i < table.getColumnNames().length; i++) {
			if (!recordFields[i].getText().trim().equals("")) {
				isEmpty = false;
				break;
			}
		}
		if (isEmpty) {
			MessageBox box = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			box.setText(Messages.getString("AddRecordDialog.Error"));
			box.setMessage(Messages.getString("AddRecordDialog.EmptyRecordValues"));
			box.open();
			// Returning before super.okPressed keeps the dialog open so a field can still be
			// filled.
			return;
		}
		if (isEditMode) {
			editor.updateRecord(table, record, getValues());
		} else {
			try {
				editor.addRecord(table, getValues());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.okPressed();
	}
}
