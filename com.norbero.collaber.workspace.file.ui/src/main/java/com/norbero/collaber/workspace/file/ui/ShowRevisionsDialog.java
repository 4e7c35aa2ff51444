/*
 * Dialog that lists a file's revisions in a table and lets the user revert the file to the
 * selected one. The nested content provider returns the input file's revisions. The nested label
 * provider maps each IFileRevision to four columns: version number, modifier alias, modified date
 * and note. The OK button is relabelled Revert. Pressing it with a revision selected asks for a
 * note and calls revertTo, and the dialog then closes whether or not a revert happened.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileRevision;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowRevisionsDialog extends Dialog {

	private IFile file;
	private TableViewer viewer;

	/**
	 * Holds no state; getRevisions is called on the IFile input each time the viewer asks for
	 * elements.
	 */
	class RevisionListContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			IFile file = (IFile) inputElement;
			return file.getRevisions();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	class RevisionListLabelProvider extends CustomizableTableLabelProvider {

		/**
		 * Column headers are literal strings, not localized messages.
		 */
		private String[] allFieldNames = new String[] { "Version", //$NON-NLS-1$
				"Modified by", //$NON-NLS-1$
				"Modified Date", //$NON-NLS-1$
				"Revision note" }; //$NON-NLS-1$
		private int[] defaultFields;

		public RevisionListLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			// Index 0 keeps the default 0, so the defaults are {0, 1, 2, 3} and all four columns
			// show.
			defaultFields = new int[4];
			defaultFields[1] = 1;
			defaultFields[2] = 2;
			defaultFields[3] = 3;
			// Called after defaultFields is filled, because the base class reads it through
			// getDefaultFields.
			init();
		}

		@Override
		protected int compareField(int field, Object e1, Object e2) {
			// Every pair compares equal, and createDialogArea also passes false for sorting.
			return 0;
		}

		@Override
		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		@Override
		protected int[] getDefaultFields() {
			return defaultFields;
		}

		@Override
		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		@Override
		protected int getFieldLength(int field) {
			switch (field) {
			case 0:
				return 30;
			case 1:
				return 75;
			case 2:
				return 50;
			case 3:
				return 100;
			}
			// Any field outside 0 to 3 gets length 0.
			return 0;
		}

		@Override
		protected String getFieldText(Object element, int field) {
			IFileRevision rev = (IFileRevision) element;
			switch (field) {
			case 0:
				return String.valueOf(rev.getVersionNumber());
			case 1:
				return rev.getModifier().getAlaise();
			case 2:
				return MessageFormat.format(
						"{0,date} {0,time}", rev.getModifiedDate());
			case 3:
				return rev.getNote();
			}
			// Any field outside 0 to 3 has null text.
			return null;
		}
	}

	protected ShowRevisionsDialog(Shell parentShell, IFile file) {
		super(parentShell);
		this.file = file;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The title is the localized revisions label followed by the file name in brackets, for
		// example "…[report.txt]".
		getShell().setText(
				Messages.getString("ShowRevisionsDialog.Revisions") + "[" + file.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps the dialog area at least 300 by 300 pixels.
		data.minimumWidth = 300;
		data.minimumHeight = 300;
		composite.setLayoutData(data);

		viewer = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.FULL_SELECTION);
		viewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new RevisionListContentProvider());
		// The file's path is passed as the identifier to the base label provider, with sorting
		// turned off.
		viewer.setLabelProvider(new RevisionListLabelProvider(viewer, file
				.getPath(), false));
		// Set after both providers, so the first fetch of elements uses them.
		viewer.setInput(file);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The base method creates the OK and Cancel buttons; only OK's text changes, and its id
		// stays OK_ID, so okPressed still handles it.
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText(
				Messages.getString("ShowRevisionsDialog.Revert")); //$NON-NLS-1$
	}

	@Override
	protected void okPressed() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		IFileRevision rev = (IFileRevision) selection.getFirstElement();
		// With no selection, getFirstElement is null, so nothing is reverted and the dialog just
		// closes.
		if (rev != null) {
			InputDialog dialog = new InputDialog(getShell(),
					Messages.getString("ShowRevisionsDialog.Revisions"), //$NON-NLS-1$
					Messages.getString("ShowRevisionsDialog.EnterRevisionDescription"), "", //$NON-NLS-1$ //$NON-NLS-2$
					null);
			// Cancelling the note prompt skips the revert.
			if (dialog.open() == Window.OK) {
				String note = dialog.getValue();
				try {
					file.revertTo(rev, note);
				} catch (InsufficientPermissionException e) {
					// A permission refusal is only printed to standard error, and the dialog still
					// closes.
					e.printStackTrace();
				}
			}
		}
		// Sets the OK return code and closes the dialog on every path.
		super.okPressed();
	}

}
