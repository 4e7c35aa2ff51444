/*
 * Lets the user edit the tag list of one ITagableObject. The current tags are copied into an SWT
 * list, the Add button appends text-field entries after checking them, and Delete removes the
 * selected entries. Only OK writes the list back through setTags, so Cancel leaves the object
 * untouched.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.ext.ITagableObject;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A Dialog which used to add the tag to the object.
 */
public class AddTagDialog extends Dialog {
	private Text txtTags;
	private List list;
	/**
	 * Object whose tags are read once when the area is built and replaced on OK.
	 */
	private ITagableObject obj;
	/**
	 * These two fields hold the last text checked by Add and the set of forbidden characters; both
	 * are reassigned on every click.
	 */
	private String value;
	private String invalidChar;

	public AddTagDialog(ITagableObject obj, Shell parentShell) {
		super(parentShell);
		this.obj = obj;
	}

	protected Control createDialogArea(Composite parent) {

		getShell().setText(Messages.getString("AddTagDialog.SetTag")); //$NON-NLS-1$
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		txtTags = new Text(comp, SWT.BORDER);
		txtTags.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button btAdd = new Button(comp, SWT.PUSH);
		btAdd.setLayoutData(new GridData(SWT.FILL,
				SWT.NONE, false, false));
		btAdd.setText(Messages.getString("AddTagDialog.Add")); //$NON-NLS-1$
		list = new List(comp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		GridData listgrid = new GridData(GridData.FILL_BOTH);
		listgrid.minimumHeight = 150;
		listgrid.minimumWidth = 150;
		list.setLayoutData(listgrid);
		// A null tag array is treated as no tags, leaving the list empty.
		String[] tags = obj.getTags();
		if (tags != null) {
			for (String tag : tags) {
				list.add(tag);
			}
		}
		btAdd.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				value = txtTags.getText();
				invalidChar = "~`^&*()=+;',<>?/."; //$NON-NLS-1$

				// Any single forbidden character rejects the whole entry. For example, "a.b" stops
				// at '.', shows a message and returns with the text left in place for editing.
				for (int i = 0; i < invalidChar.length(); i++) {
					if (value.indexOf(invalidChar.charAt(i)) != -1) {
						MessageDialog
								.openInformation(
										getShell(),
										Messages.getString("AddTagDialog.InvalidTag"), Messages.getString("AddTagDialog.FoundInvalidCharacters")); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
				// Blank entries are dropped silently. The check trims, but a non-blank value is
				// added untrimmed, so " x" and "x" become different tags.
				if (value.trim().equals("")) { //$NON-NLS-1$
					return;
				}
				// The duplicate test is an exact, case-sensitive match against the current items,
				// so "Java" is accepted alongside "java".
				if (list.indexOf(value) == -1) {
					list.add(value);
				} else {
					MessageDialog
							.openInformation(
									getShell(),
									Messages.getString("AddTagDialog.TagExists"), Messages.getString("AddTagDialog.TagExistsMessage")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Clears the field after both a successful add and a duplicate, ready for the next
				// entry.
				txtTags.setText(""); //$NON-NLS-1$
				txtTags.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		btAdd.setFocus();
		Button delete = new Button(comp, SWT.PUSH);
		delete.setText(Messages.getString("AddTagDialog.Delete")); //$NON-NLS-1$
		delete.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.TOP, false, false));
		delete.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				deleteWidgetSelected();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Runs after btAdd.setFocus above, so the text field ends up with focus and is what the
		// user types into first.
		txtTags.setFocus();
		return comp;
	}

	protected void deleteWidgetSelected() {
		int[] indices = list.getSelectionIndices();
		// removes all selected items at once so the indices don't shift
		list.remove(indices);
		txtTags.setFocus();
	}

	@Override
	protected void okPressed() {
		// Items are written in list order: existing tags first, then new ones in the order they
		// were added.
		String[] tags = list.getItems();
		obj.setTags(tags);
		super.okPressed();
	}

}
