/*
 * Builds a wizard page where the user chooses a .ccd file to import contacts from. The widgets are
 * placed at fixed pixel bounds rather than by layout managers. A browse button opens a file dialog
 * and copies the chosen path into the text box, and the wizard reads it back through getFilePath.
 */
package com.norbero.collaber.ui.importexport;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportContactMainPage extends WizardPage {

	private Group importContact;
	private Group importGroup;
	private Label label1;
	private Text text1;
	private Button browse;

	public ImportContactMainPage(String pageName) {
		super(pageName);
	}

	public ImportContactMainPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		try {
			// With a null layout each widget is placed by its own setBounds, so the sizes below
			// are absolute pixels and do not adapt to fonts or resizing.
			parent.setLayout(null);
			parent.setSize(459, 380);
			importContact = new Group(parent, SWT.NONE);
			importContact.setLayout(null);
			importContact.setText(Messages
					.getString("ImportContactMainPage.ImportContactTxt"));
			// The group fits inside the 459 by 380 parent, reaching 13 + 435 = 448 across and 12 +
			// 363 = 375 down.
			importContact.setBounds(13, 12, 435, 363);
			{
				importGroup = new Group(importContact, SWT.NONE);
				importGroup.setLayout(null);
				importGroup
						.setText(Messages
								.getString("ImportContactMainPage.SelectFileTxt"));
				importGroup.setBounds(8, 30, 420, 140);
				{
					label1 = new Label(importGroup, SWT.NONE);
					label1.setText(Messages
							.getString("ImportContactMainPage.SelectFileToImportLbl"));
					label1.setBounds(32, 23, 127, 13);
				}
				{
					text1 = new Text(importGroup, SWT.BORDER);
					text1.setBounds(32, 56, 293, 23);
					text1.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							text1WidgetSelected(evt);
						}
					});
				}
				{
					browse = new Button(importGroup, SWT.PUSH | SWT.CENTER);
					browse.setText(Messages
							.getString("ImportContactMainPage.BrowseTxt"));
					// The button starts at x 328, just right of the text box, which ends at 32 +
					// 293 = 325.
					browse.setBounds(328, 56, 65, 25);
					browse.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							browseWidgetSelected(evt);
						}
					});
				}
			}
			parent.layout();
			// The group, not the parent, becomes the page's control.
			setControl(importContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void browseWidgetSelected(SelectionEvent evt) {
		// Uses the default dialog style, which opens an existing file. A cancel returns null and
		// leaves the text as it was.
		FileDialog dialog = new FileDialog(getShell());
		dialog.setFilterExtensions(new String[] { "*.ccd" });
		String path = dialog.open();
		// null when the dialog was cancelled
		if (path != null) {
			text1.setText(path);
		}

	}

	protected void text1WidgetSelected(SelectionEvent evt) {

	}

	/**
	 * Trimmed, so spaces typed around the path are dropped.
	 */
	public String getFilePath() {
		return this.text1.getText().trim();
	}
}
