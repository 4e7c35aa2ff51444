/*
 * Dialog that either creates a table from a name, a description and a column list, or edits an
 * existing table. In create mode the collected column names go to the tool's createTable in one
 * call on OK. In edit mode each add, remove and rename is recorded as an EditAction while the user
 * works. On OK the name and description are set on the table and the recorded actions are replayed
 * in order through the editor. The list widget holds the current column names; only okPressed
 * writes to the tool, table or editor.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This Dialog is used for creating a new Table or editing an existing one
 */

public class NewTableDialog extends Dialog {

	private IDatabaseTool tool = null;
	private Text txtName;
	private Text txtDescription;
	private Text txtColumnName;
	private Button btAdd;
	private ITable table = null;
	/**
	 * Chosen by the constructor used; it decides the title, whether Rename is shown and whether
	 * column changes are logged.
	 */
	private boolean isEditMode = false;
	private ArrayList<String> addedColsList = new ArrayList<String>();
	private List columnsList;
	private Button btRemove, btRename;

	private ArrayList<String> tableCols = new ArrayList<String>();
	/**
	 * Log of column changes in the order they happened; the order matters because a rename of a
	 * just-added column must follow its add.
	 */
	private ArrayList<EditAction> editActions = new ArrayList<EditAction>();
	private DatabaseToolEditor editor;

	/**
	 * Create-mode constructor; table and editor stay null, which is fine because okPressed only
	 * reaches them in edit mode.
	 */
	protected NewTableDialog(Shell parentShell, IDatabaseTool tool) {
		super(parentShell);
		this.tool = tool;
		isEditMode = false;
	}

	/**
	 * Edit-mode constructor; table must be non-null because its column names are copied at once.
	 */
	public NewTableDialog(DatabaseToolEditor editor, Shell shell,
			IDatabaseTool tool, ITable table) {
		this(shell, tool);
		this.editor = editor;
		this.table = table;
		for (String col : table.getColumnNames()) {
			tableCols.add(col);
		}
		isEditMode = true;
	}

	/**
	 * Creates the dialog components of NewTable
	 * 
	 * @param parent
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		if (!isEditMode) {
			getShell().setText(Messages.getString("NewTableDialog.CreateTable"));
		} else {
			getShell().setText(Messages.getString("NewTableDialog.EditTable"));
		}
		Composite composite = new Composite(parent, SWT.NONE);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// Three-column grid: headings span all three columns, the text fields span two, and the
		// Add, Remove and Rename buttons sit in the third.
		composite.setLayout(new GridLayout(3, false));

		Label lbTableInfo = new Label(composite, SWT.LEFT);
		lbTableInfo
				.setText(Messages.getString("NewTableDialog.TableInformation"));
		GridData lbData = new GridData();
		lbData.horizontalSpan = 3;
		lbTableInfo.setLayoutData(lbData);

		Label lbName = new Label(composite, SWT.LEFT);
		lbName.setText(Messages.getString("NewTableDialog.Name"));
		GridData txtData = new GridData(SWT.FILL, SWT.TOP, true, false);
		this.txtName = new Text(composite, SWT.BORDER);
		txtData.horizontalSpan = 2;
		this.txtName.setLayoutData(txtData);

		Label lbDescription = new Label(composite, SWT.LEFT);
		lbDescription.setText(Messages.getString("NewTableDialog.Description"));
		GridData txtData1 = new GridData(SWT.FILL, SWT.TOP, true, false);
		this.txtDescription = new Text(composite, SWT.BORDER);
		txtData1.horizontalSpan = 2;
		this.txtDescription.setLayoutData(txtData1);

		Label lbColumns = new Label(composite, SWT.LEFT);
		lbColumns.setText(Messages.getString("NewTableDialog.Columns"));
		GridData lbData1 = new GridData();
		lbData1.horizontalSpan = 3;
		lbColumns.setLayoutData(lbData1);

		this.txtColumnName = new Text(composite, SWT.BORDER);
		GridData txtData2 = new GridData(SWT.FILL, SWT.TOP, true, false);
		txtData2.horizontalSpan = 2;
		txtData2.minimumWidth = 200;
		txtColumnName.setLayoutData(txtData2);

		btAdd = new Button(composite, SWT.PUSH);
		btAdd.setText(Messages.getString("NewTableDialog.Add"));
		GridData btData = new GridData(SWT.FILL, SWT.TOP, true, false);
		btAdd.setLayoutData(btData);
		btAdd.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				addButtonSelected();
			}
		});

		// The list spans two columns and two rows so that Remove and Rename stack beside it.
		columnsList = new List(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		GridData lstData = new GridData(SWT.FILL, SWT.FILL, true, true);
		lstData.horizontalSpan = 2;
		lstData.verticalSpan = 2;
		lstData.minimumHeight = 200;
		lstData.heightHint = 200;

		columnsList.setLayoutData(lstData);

		columnsList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Remove follows whether anything is selected; Rename is only enabled in edit
				// mode, so in create mode it stays disabled as well as hidden.
				if (columnsList.getSelectionCount() > 0) {
					btRemove.setEnabled(true);
					if (isEditMode) {
						btRename.setEnabled(true);
					}
				} else {
					btRemove.setEnabled(false);
					if (isEditMode) {
						btRename.setEnabled(false);
					}
				}
			}
		});

		GridData btData1 = new GridData(SWT.FILL, SWT.TOP, true, false);
		btRemove = new Button(composite, SWT.PUSH);
		btRemove.setText(Messages.getString("NewTableDialog.Remove"));
		btRemove.setEnabled(false);
		btRemove.setLayoutData(btData1);
		btRemove.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Each selected name is removed by value, which removes the first matching item;
				// in edit mode each removal is logged for replay.
				for (String col : columnsList.getSelection()) {
					columnsList.remove(col);
					btRemove.setEnabled(false);
					if (isEditMode) {
						editActions.add(new EditAction(col,
								EditAction.ACTION_REMOVE));
						btRename.setEnabled(false);
					}
				}
			}
		});

		btRename = new Button(composite, SWT.PUSH);
		btRename.setLayoutData(btData1);
		btRename.setText(Messages.getString("NewTableDialog.Rename"));
		btRename.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No validator is passed, so the new name skips the special-character check that
				// Add applies.
				InputDialog dialog = new InputDialog(getShell(),
						Messages.getString("NewTableDialog.Rename"),
						Messages.getString("NewTableDialog.InputNewColumnName"),
						"", null);
				if (dialog.open() == Window.OK) {
					String newName = dialog.getValue();
					// getSelectionIndex gives the first selected item, so when several are
					// selected only that one is renamed.
					String oldName = columnsList.getItem(columnsList
							.getSelectionIndex());

					updateColumn(oldName, newName);
					// Stored as (new, old) so that the replay calls renameColumns with the old
					// name, then the new one.
					editActions.add(new EditAction(newName, oldName,
							EditAction.ACTION_RENAME));
					btRemove.setEnabled(false);
					btRename.setEnabled(false);
				}
			}
		});

		// Existing values are filled in only in edit mode, after all widgets exist.
		if (isEditMode) {
			fillComponents();
			btRename.setVisible(true);
			btRename.setEnabled(false);
		} else {
			btRename.setVisible(false);
			btRename.setEnabled(false);
		}

		return parent;
	}

	/**
	 * Keeps the position: for example, in [id, age, city], renaming age to years removes index 1
	 * and inserts at 1, giving [id, years, city].
	 */
	protected void updateColumn(String oldName, String newName) {
		int index = columnsList.indexOf(oldName);
		columnsList.remove(oldName);
		columnsList.add(newName, index);
		columnsList.redraw();
	}

	/**
	 * Will create or update the Table in DB if user clicks Ok button
	 */
	@Override
	protected void okPressed() {
		// A blank or whitespace-only name shows a message, and the dialog stays open because
		// super.okPressed is not reached.
		if (txtName.getText().trim().equals("")) {
			MessageBox msg = new MessageBox(this.getShell(),
					SWT.IGNORE | SWT.YES | SWT.OK);
			msg.setMessage(Messages.getString("NewTableDialog.ErrorTableName"));
			msg.setText(Messages.getString("NewTableDialog.Error"));
			msg.open();
		} else {
			if (isEditMode) {
				table.setName(txtName.getText().trim());
				table.setDescription(txtDescription.getText().trim());

				// Replay example: adding "age" and then renaming it to "years" logs ADD age
				// followed by RENAME years/age, so addColumn runs before renameColumns looks for
				// the column.
				for (EditAction editAction : editActions) {
					if (editAction.getAction() == EditAction.ACTION_ADD) {
						editor.addColumn(table, editAction.getName());
					} else if (editAction.getAction() == EditAction.ACTION_REMOVE) {
						editor.removeColumn(table, editAction.getName());
					} else if (editAction.getAction() == EditAction.ACTION_RENAME) {
						editor.renameColumns(table, editAction.getOldName(),
								editAction.getName());
					}
				}

				super.okPressed();
				// Returning here keeps edit mode out of the create path below.
				return;
			}
			// Creating with no columns asks for confirmation; answering No leaves the dialog open
			// and creates nothing.
			if (columnsList.getItemCount() == 0) {
				MessageBox msg = new MessageBox(this.getShell(), SWT.YES
						| SWT.NO);
				msg.setMessage(Messages
						.getString("NewTableDialog.WarnCreateTable"));
				msg.setText(Messages.getString("NewTableDialog.Confirm"));
				int msgReturn = msg.open();
				if (msgReturn == SWT.YES) {
					tool.createTable(txtName.getText().trim(), txtDescription
							.getText().trim(), columnsList.getItems());
					super.okPressed();
				}
			} else {
				tool.createTable(txtName.getText().trim(), txtDescription
						.getText().trim(), columnsList.getItems());
				super.okPressed();
			}
		}
	}

	private class EditAction {
		/**
		 * Action codes compared with == during the replay in okPressed.
		 */
		private static final int ACTION_ADD = 1;
		private static final int ACTION_REMOVE = 2;
		private static final int ACTION_RENAME = 3;
		String name;
		String oldName;
		int action;

		/**
		 * Used for adds and removes, where no previous name applies, so oldName is empty.
		 */
		private EditAction(String name, int action) {
			this.name = name;
			this.oldName = "";
			this.action = action;
		}

		private EditAction(String name, String oldName, int action) {
			this.name = name;
			this.oldName = oldName;
			this.action = action;
		}

		private int getAction() {
			return action;
		}

		private String getName() {
			return name;
		}

		private String getOldName() {
			return oldName;
		}
	}

	/**
	 * Will Validate the Input, If valid it will add to list for creating the
	 * table in DB
	 */
	protected void addButtonSelected() {
		String txt = txtColumnName.getText();
		// The raw, untrimmed text is checked against this set; spaces and underscores pass, so
		// "first_name" is accepted while "first-name" is rejected at '-'.
		String specialChars = "!@#$%^&*()/\\-+=|{}.,`<>'";
		for (int i = 0; i < specialChars.length(); i++) {
			if (txt.indexOf(specialChars.charAt(i)) != -1) {
				MessageDialog
						.openError(
								getShell(),
								"Error",
								"Column Name should not contain special characters except underscores");
				txtColumnName.setFocus();
				return;
			}
		}
		// Whitespace-only input is rejected with a message; accepted names are trimmed before they
		// enter the list and the log.
		if (!txtColumnName.getText().trim().equals("")) {

			addedColsList.add(txtColumnName.getText().trim());
			columnsList.add(txtColumnName.getText().trim());
			if (isEditMode) {
				editActions
						.add(new EditAction(txtColumnName.getText().trim(),
								EditAction.ACTION_ADD));
			}
			// Clearing the field after a successful add prepares it for the next name.
			txtColumnName.setText("");
		} else {
			MessageBox msg = new MessageBox(this.getShell(),
					SWT.IGNORE | SWT.YES | SWT.OK);
			msg.setMessage(Messages
					.getString("NewTableDialog.ErrorColumnNameEntered"));
			msg.setText(Messages.getString("NewTableDialog.Error"));
			msg.open();
		}
		txtColumnName.setFocus();
	}

	/**
	 * A null description leaves the description field empty instead of failing.
	 */
	private void fillComponents() {
		txtName.setText(table.getName());
		String description = table.getDescription();
		if (description != null) {
			txtDescription.setText(description);
		}
		for (String col : table.getColumnNames()) {
			columnsList.add(col);
		}
	}

}
