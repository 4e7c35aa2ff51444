/*
 * Shows the revision history of one wiki page in a single-selection table and lets the user revert
 * the page to a chosen revision. setWikiPage stores the page and passes it to the TableViewer. The
 * viewer's content provider asks the page for its revisions, and its label provider renders
 * version, modifier, date and note columns. Selecting a row hands that revision to the WikiEditor
 * to display. The Revert button asks for a revision note and then reverts the stored page to the
 * selected row, so it depends on setWikiPage having set both the page field and the viewer input.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.workspace.wiki.IPageRevision;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RevisionsComposite extends Composite implements
		ISelectionChangedListener {

	class RevisionListContentProvider implements IStructuredContentProvider {

		public RevisionListContentProvider() {

		}

		/**
		 * A null input, which the table starts with, yields an empty array, so the table shows no
		 * rows.
		 */
		public Object[] getElements(Object inputElement) {
			IWikiPage page = (IWikiPage) inputElement;
			if (page == null) {
				return new IWikiPage[0];
			}
			return page.getRevisions();
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	class RevisionListLabelProvider extends CustomizableTableLabelProvider {

		private String[] allFieldNames = new String[] {
				Messages.getString("RevisionsComposite.Version"), //$NON-NLS-1$
				Messages.getString("RevisionsComposite.ModifiedBy"), //$NON-NLS-1$
				Messages.getString("RevisionsComposite.ModifiedDate"), //$NON-NLS-1$
				Messages.getString("RevisionsComposite.RevisionNote") }; //$NON-NLS-1$

		/**
		 * All four columns, in the order of allFieldNames, are shown by default.
		 */
		private int[] defaultFields = { 0, 1, 2, 3 };

		public RevisionListLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			init();
		}

		/**
		 * Reports every pair as equal, so this provider imposes no ordering; the composite also
		 * builds it with sorting turned off.
		 */
		@Override
		protected int compareField(int column, Object o1, Object o2) {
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
		protected Image getFieldImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		protected int getFieldLength(int fieldIndex) {
			// Widths for the four columns; any other index gets zero.
			switch (fieldIndex) {
			case 0:
				return 100;
			case 1:
				return 125;
			case 2:
				return 150;
			case 3:
				return 150;
			default:
				return 0;
			}
		}

		@Override
		protected String getFieldText(Object element, int columnIndex) {
			IPageRevision rev = (IPageRevision) element;
			switch (columnIndex) {
			case 0:
				return String.valueOf(rev.getVersionNumber());
			case 1:
				// Column 1 shows the value getAlaise returns for the revision's last modifier.
				return rev.getLastModifier().getAlaise();
			case 2:
				// The same date argument is formatted twice, once as a date and once as a time,
				// joined by a space.
				return MessageFormat.format("{0,date} {0,time}", //$NON-NLS-1$
						rev.getLastModifiedDate());
			case 3:
				return rev.getRevisionNote();
			default:
				return null;
			}
		}

	}

	private TableViewer viewer;
	private IWikiTool tool;
	private IWikiPage page;
	private Button btRevert;
	private WikiEditor editor;

	public RevisionsComposite(WikiEditor wikiEditor, Composite parent,
			int style, IWikiTool tool) {
		super(parent, style);
		this.editor = wikiEditor;
		this.tool = tool;
		initComponents();
	}

	/**
	 * 
	 * This method initializes components(UI) for the Revisions composite
	 * 
	 * 
	 */
	private void initComponents() {
		FormToolkit toolKit = new FormToolkit(getDisplay());
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbTitle = toolKit.createLabel(this,
				Messages.getString("RevisionsComposite.Revisions")); //$NON-NLS-1$
		lbTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,
				2, 1));

		Table table = toolKit.createTable(this, SWT.BORDER | SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);

		viewer = new TableViewer(table);
		viewer.setContentProvider(new RevisionListContentProvider());
		// The tool's ID is passed as the label provider's identifier, and sorting is disabled.
		viewer.setLabelProvider(new RevisionListLabelProvider(viewer, tool
				.getID(), false));
		// Starting with null input gives an empty table until setWikiPage is called.
		viewer.setInput(null);
		viewer.addSelectionChangedListener(this);

		btRevert = toolKit.createButton(this,
				Messages.getString("RevisionsComposite.Revert"), SWT.PUSH); //$NON-NLS-1$
		btRevert.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		btRevert.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				revertWidgetSelected();
			}

		});

		toolKit.adapt(this);
	}

	protected void revertWidgetSelected() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		IPageRevision rev = (IPageRevision) selection.getFirstElement();
		// With no row selected, the button does nothing.
		if (rev != null) {
			InputDialog dialog = new InputDialog(getShell(),
					Messages.getString("RevisionsComposite.RevisionsTitle"),//$NON-NLS-1$
					Messages.getString("RevisionsComposite.RevisionNoteDescription"),//$NON-NLS-1$
					"", null); //$NON-NLS-1$
			// Cancelling the note dialog cancels the revert; OK reverts the page set by
			// setWikiPage, using the entered note, which may be empty.
			if (dialog.open() == InputDialog.OK) {
				String revisionnote = dialog.getValue();
				try {
					page.revertTo(rev, revisionnote);
				} catch (InsufficientPermissionException e) {
					// A permission failure is only printed to the error stream, and the user sees
					// no message.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * This method sets the Wiki Page to be used
	 * 
	 * 
	 */
	public void setWikiPage(IWikiPage page) {
		this.page = page;
		viewer.setInput(this.page);
		// The refresh makes the viewer ask the page again for its revisions.
		viewer.refresh();
	}

	/**
	 * 
	 * This method is called when a part of the selection is changed
	 * 
	 * 
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		Object obj = selection.getFirstElement();
		// A cleared selection yields null and leaves the editor showing what it had.
		if (obj != null) {
			editor.showRevision((IPageRevision) obj);
		}
	}
}
