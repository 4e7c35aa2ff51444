/*
 * Provides the form the wiki editor shows to create a new wiki page or edit an existing one: a
 * subject field, save and cancel buttons, and an HTML editor with an extra button for inserting
 * wiki links. The caller picks the mode first: setWikiPage with a page to edit it, or
 * createWikiPage with a slash-separated path to create one. These calls set the checkEdit flag
 * that saveWidgetSelected branches on. Save and cancel both end by asking the WikiEditor to return
 * to view mode, except when a permission error stops the save.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.widgets.CButton;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NewWikiPageComposite extends Composite {

	private Text txtName;
	private Button btSave;
	private Button btCancel;
	private HTMLEditor pageEditor;
	private WikiEditor editor;
	private IWikiPage wikiPage;
	/**
	 * True while editing the page held in wikiPage and false while creating a page at path; save
	 * reads it to pick its branch.
	 */
	private boolean checkEdit;
	private String path;
	private IWikiTool tool;

	public NewWikiPageComposite(WikiEditor editor, IWikiTool tool,
			Composite parent, int style) {
		super(parent, style);
		this.editor = editor;
		this.tool = tool;
		initComponents();
	}

	private void initComponents() {
		FormToolkit toolKit = new FormToolkit(getDisplay());
		// Four columns hold the label, subject field, save and cancel on the first row, and the
		// HTML editor below spans all four.
		setLayout(new GridLayout(4, false));

		Label lbName = toolKit.createLabel(this,
				Messages.getString("NewWikiPageComposite.Subject")); //$NON-NLS-1$
		lbName.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));

		txtName = toolKit.createText(this, "");//$NON-NLS-1$
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		btSave = toolKit.createButton(this,
				Messages.getString("NewWikiPageComposite.SaveAndClose"), //$NON-NLS-1$
				SWT.PUSH);
		btSave.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		btSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveWidgetSelected();
			}
		});

		btCancel = toolKit.createButton(this,
				Messages.getString("NewWikiPageComposite.Cancel"), //$NON-NLS-1$
				SWT.PUSH);
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelWidgetSelected();
			}
		});

		btSave.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));

		pageEditor = new HTMLEditor(this, 0, 2);
		pageEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4,
				1));

		// Adds a button to the HTML editor's own button bar that opens the wiki-link dialog
		// against this editor.
		CButton wiki = new CButton(pageEditor.getButtonBar(), SWT.NONE);
		wiki.setText("Wiki"); //$NON-NLS-1$
		wiki.setToolTipText(Messages
				.getString("NewWikiPageComposite.CreateWikiLink")); //$NON-NLS-1$
		wiki.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wikiWidgetSelected();
			}
		});

		toolKit.paintBordersFor(this);
		toolKit.adapt(this);
	}

	protected void wikiWidgetSelected() {
		NewWikiLinkDialog dialog = new NewWikiLinkDialog(getShell(), tool,
				pageEditor);
		dialog.open();
	}

	protected void cancelWidgetSelected() {
		editor.displayViewMode();
	}

	protected void saveWidgetSelected() {
		if (checkEdit) {
			String name = txtName.getText();
			String content = pageEditor.getHTML();
			try {
				// The note is asked for before any change is made; cancelling that dialog gives an
				// empty note and the save still goes ahead.
				String revisionNote = askForRevisionNote();
				// Renames the page only when the subject text differs from its current name.
				if (!name.equals(wikiPage.getName())) {
					wikiPage.setName(name);
				}
				wikiPage.setContentData(content);
				wikiPage.save(revisionNote);
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), "Error", //$NON-NLS-1$
						"The page could not be saved: you do not have permission to edit it."); //$NON-NLS-1$
				// Returning here skips displayViewMode, so the form stays open with the user's
				// text after the error message.
				return;
			}
		} else {
			// The parent is the path before the last slash, e.g. "Docs/Setup/Install" looks up
			// "Docs/Setup"; a path with no slash creates a top-level page with a null parent. This
			// branch relies on createWikiPage having set path first.
			int index = path.indexOf("/");//$NON-NLS-1$
			IWikiPage parent = null;
			if (index != -1) {
				String parentPath = path.substring(0, path.lastIndexOf("/"));//$NON-NLS-1$
				parent = tool.getWikiPage(parentPath);
			}
			String name = txtName.getText();
			String content = pageEditor.getHTML();
			IWikiPage page = tool.createWikiPage(parent, name, content);
			// The new page becomes the editor's selection before view mode is shown.
			editor.setSelectedPage(page);
		}
		editor.displayViewMode();
	}

	private String askForRevisionNote() {
		InputDialog dialog = new InputDialog(getShell(),
				Messages.getString("NewWikiPageComposite.Revisions"),//$NON-NLS-1$
				Messages.getString("NewWikiPageComposite.RevisionNoteMessage"),//$NON-NLS-1$
				"", null);//$NON-NLS-1$
		if (dialog.open() == InputDialog.OK) {
			return dialog.getValue();
		}
		return "";
	}

	/**
	 * Passing null only switches to create mode and leaves the field and editor contents as they
	 * were; a page fills both from its name and data.
	 */
	public void setWikiPage(IWikiPage page) {
		this.wikiPage = page;
		if (page != null) {
			this.checkEdit = true;
			txtName.setText(page.getName());
			String content = page.getData();
			pageEditor.setHTML(content);
		} else {
			this.checkEdit = false;
		}
	}

	/**
	 * Prefills the subject with the last path segment, e.g. "Docs/Setup/Install" gives "Install",
	 * clears the editor and keeps the full path so save can find the parent.
	 */
	public void createWikiPage(String path) {
		this.path = path;
		this.checkEdit = false;
		int index = path.lastIndexOf("/");//$NON-NLS-1$
		if (index != -1) {
			String name = path.substring(index + 1);
			txtName.setText(name);
		} else {
			txtName.setText(path);
		}
		pageEditor.setHTML("");//$NON-NLS-1$
	}

}
