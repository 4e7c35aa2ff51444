/*
 * Wizard page that collects an account file path and a password, then imports the account from
 * that file. The path field is read-only and is filled only through a file dialog opened by the
 * Browse button. Both text fields report edits to modifyText, which runs check to set the page
 * description and its completion state. Once both fields hold text, getAccount passes them to the
 * given collaber's importFromFile.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportAccountPage extends WizardPage implements ModifyListener,
		SelectionListener {
	private Composite group;
	private Label discribtionL;
	private Label describtionL;
	private Text pathT;
	private Button browseB;
	private Label passL;
	private Text passT;
	/**
	 * Kept so that both button handlers can get a shell for the FileDialog.
	 */
	private Composite parent;

	public ImportAccountPage(String pageName) {
		super(pageName);
	}

	public ImportAccountPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {

		this.parent = parent;
		group = new Composite(parent, SWT.NONE);
		GridLayout group1Layout = new GridLayout();
		// Three columns: the description spans all three, the path field takes two with Browse in
		// the third, and the password label takes one with the password field spanning the other
		// two.
		group1Layout.numColumns = 3;
		group1Layout.marginLeft = 25;
		group1Layout.marginRight = 50;
		group1Layout.marginTop = 25;
		group1Layout.verticalSpacing = 2;
		group1Layout.horizontalSpacing = 2;
		group1Layout.marginBottom = 50;
		group.setLayout(group1Layout);
		group.setBounds(0, 0, 483, 214);

		describtionL = new Label(group, SWT.NONE);
		GridData describtionLLData = new GridData();
		describtionLLData.horizontalSpan = 3;
		describtionL.setLayoutData(describtionLLData);
		describtionL.setText(Messages
				.getString("ImportAccountPage.SelectFilenameToEmportTxt"));

		GridData pathTLData = new GridData();
		pathTLData.horizontalSpan = 2;
		pathTLData.horizontalAlignment = GridData.FILL;
		pathTLData.verticalIndent = 5;
		pathTLData.grabExcessHorizontalSpace = true;
		pathT = new Text(group, SWT.BORDER);
		pathT.setLayoutData(pathTLData);
		// Only the file dialog sets the path, and its setText still fires a ModifyEvent, so check
		// runs again after a file is chosen.
		pathT.setEditable(false);
		pathT.addModifyListener(this);

		browseB = new Button(group, SWT.PUSH | SWT.CENTER);
		GridData browseBLData = new GridData();
		browseBLData.verticalIndent = 5;
		browseBLData.horizontalIndent = 5;
		browseB.setLayoutData(browseBLData);
		browseB.setText(Messages.getString("ImportAccountPage.BrowseTxt"));
		browseB.addSelectionListener(this);

		passL = new Label(group, SWT.NONE);
		GridData passLLData = new GridData();
		passLLData.verticalIndent = 10;
		passL.setLayoutData(passLLData);
		passL.setText(Messages.getString("ImportAccountPage.ImportPasswdTxt"));

		GridData passTLData = new GridData();
		passTLData.verticalAlignment = GridData.FILL;
		passTLData.horizontalAlignment = GridData.FILL;
		passTLData.horizontalSpan = 2;
		passTLData.grabExcessHorizontalSpace = true;
		passTLData.verticalIndent = 10;
		passTLData.horizontalIndent = 5;
		passT = new Text(group, SWT.PASSWORD | SWT.BORDER);
		passT.setLayoutData(passTLData);
		passT.addModifyListener(this);

		group.setSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Both fields start empty, so the page begins incomplete; after this only modifyText
		// changes the state.
		setPageComplete(false);
		setControl(group);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		setPageComplete(check());
	}

	/**
	 * Returns true only when both fields are non-empty; an empty path is reported first, so with
	 * both fields empty only the path message is shown, and on success the description is cleared.
	 */
	private boolean check() {
		if (pathT.getText().equals("") || passT.getText().equals("")) {
			if (pathT.getText().equals("")) {
				setDescription(Messages
						.getString("ImportAccountPage.ErrorPathFieldEmptyTxt"));
			}

			else if (passT.getText().equals("")) {
				setDescription(Messages
						.getString("ImportAccountPage.8"));
			}
			return false;
		}

		setDescription("");
		return true;

	}

	/**
	 * Reads the fields as they are now, so it should be called once the page is complete; the
	 * returned account and any failure come from importFromFile.
	 */
	public IAccount getAccount(ICollaber collaber) {
		return collaber.importFromFile(pathT.getText(), passT.getText());
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FileDialog fd = new FileDialog(parent.getShell());
		// open() returns null when the dialog is cancelled
		String path = fd.open();
		// A cancelled dialog leaves the previous path, and with it the completion state,
		// unchanged.
		if (path != null) {
			pathT.setText(path);
		}

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		FileDialog fd = new FileDialog(parent.getShell());
		// Unlike a plain click, default selection of the button opens the dialog limited to files
		// ending in .acc.
		fd.setFilterNames(new String[] { "acc" });
		fd.setFilterExtensions(new String[] { "*.acc" });
		String path = fd.open();
		if (path != null) {
			pathT.setText(path);
		}

	}
}
