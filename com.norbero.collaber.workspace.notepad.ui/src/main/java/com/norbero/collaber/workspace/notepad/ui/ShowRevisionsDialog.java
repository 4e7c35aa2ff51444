/*
 * Dialog that lists a note's revisions in a table and lets the user revert the note to a chosen
 * one. The table takes its rows from getRevisions on the note set as viewer input, and its four
 * columns (version, modifier, date, revision note) from the nested label provider. The OK button
 * is relabelled as the revert button; pressing it asks for a revision description, calls revertTo
 * on the note, then closes the dialog.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INoteRevision;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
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

	private INote note;
	private TableViewer viewer;

	class RevisionListContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input is the note set in createDialogArea, so this cast holds.
			INote note = (INote) inputElement;
			return note.getRevisions();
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
		 * Column headers in field order: 0 version, 1 modifier, 2 date, 3 revision note;
		 * getFieldText and getFieldLength use the same indices.
		 */
		private String[] allFieldNames = {
				Messages.getString("ShowRevisionsDialog.Version"), Messages.getString("ShowRevisionsDialog.ModifiedBy"), Messages.getString("ShowRevisionsDialog.ModifiedDate"), Messages.getString("ShowRevisionsDialog.RevisionNote")}; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		/**
		 * All four fields are shown by default.
		 */
		private int[] defaultFields = { 0, 1, 2, 3 };

		public RevisionListLabelProvider(TableViewer viewer,
				String toolInstanceID, boolean makeForSearch) {
			super(viewer, toolInstanceID, makeForSearch);
			// init is called after super returns, by which point the field initialisers above have
			// run.
			init();
		}

		@Override
		protected int compareField(int field, Object e1, Object e2) {
			// Every pair compares as equal, so no field imposes an order on the rows.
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
			// Widths per field index; an unknown index gets 0.
			switch (field) {
			case 0:
				return 30;

			case 1:
				return 75;

			case 2:
				return 50;

			case 3:
				return 100;

			default:
				return 0;
			}
		}

		@Override
		protected String getFieldText(Object element, int field) {
			INoteRevision revision = (INoteRevision) element;
			switch (field) {
			case 0:
				return String.valueOf(revision.getVersionNumber());

			case 1:
				return revision.getLastModifier().getAlaise();

			case 2:
				// Uses the one Date argument twice, giving the date followed by the time in the
				// default locale's formats.
				return MessageFormat.format("{0,date} {0,time}", revision //$NON-NLS-1$
						.getLastModifiedDate());

			case 3:
				return revision.getRevisionNote();
			default:
				break;
			}
			// Reached only for a field index outside 0 to 3.
			return null;
		}
	}

	protected ShowRevisionsDialog(Shell parentShell, INote rev) {
		super(parentShell);
		this.note = rev;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The title embeds the note name: a note named Ideas gives Revisions [Ideas].
		getShell().setText("Revisions [" + note.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps the table area at least 300 by 300 pixels when the dialog is laid out.
		data.minimumWidth = 300;
		data.minimumHeight = 300;
		composite.setLayoutData(data);

		viewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL);
		viewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new RevisionListContentProvider());
		viewer.setLabelProvider(new RevisionListLabelProvider(viewer, note.getID(),false));
		viewer.setInput(note);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The superclass must create the buttons first; before that, getButton(OK) returns null.
		super.createButtonsForButtonBar(parent);
		getButton(OK).setText(
				com.norbero.collaber.workspace.notepad.ui.Messages
						.getString("ShowRevisionsDialog.Revert")); //$NON-NLS-1$
	}

	@Override
	protected void okPressed() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		INoteRevision selectedNote = (INoteRevision) selection
				.getFirstElement();
		// With no row selected nothing is reverted, but the dialog still closes.
		if (selectedNote != null) {
			InputDialog notedialog = new InputDialog(getShell(),
					com.norbero.collaber.workspace.notepad.ui.Messages
							.getString("ShowRevisionsDialog.Revisions"), //$NON-NLS-1$
					Messages.getString("ShowRevisionsDialog.EnterRevisionDescription"), "", //$NON-NLS-2$ //$NON-NLS-3$
					null);
			// Cancelling the description prompt skips the revert; an empty description is passed
			// on unchanged.
			if ((notedialog).open() == Window.OK) {
				String revisionnote = notedialog.getValue();
				try {
					// An InsufficientPermissionException is printed to the error stream and the
					// dialog still closes.
					note.revertTo(selectedNote, revisionnote);
				} catch (InsufficientPermissionException e) {
					e.printStackTrace();
				}
			}
		}
		super.okPressed();
	}

}
