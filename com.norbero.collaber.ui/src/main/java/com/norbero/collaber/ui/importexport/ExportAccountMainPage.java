/*
 * Wizard page where the user picks a directory for the account export, either by typing or through
 * a directory dialog. Each edit of the text field makes the wizard container update its buttons.
 * isPageComplete reports complete whenever the field is non-empty, so the Finish button follows
 * the typed text. getLocation returns the field text, while getFileName and getAccPasswd always
 * return null.
 */
package com.norbero.collaber.ui.importexport;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportAccountMainPage extends WizardPage {

	private Group exportGroup;
	private Button browse;
	private Text text1;
	private Label label1;
	private Group exportAccount;

	public ExportAccountMainPage(String pageName) {
		super(pageName);
	}

	public ExportAccountMainPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		// Any exception while building is printed and swallowed, and then setControl is never
		// reached.
		try {
			setTitle(Messages.getString("ExportAccountMainPage.ExportAccount"));
			// The shell belongs to the whole wizard dialog, so this changes the dialog's window
			// title.
			getShell().setText(
					Messages.getString("ExportAccountMainPage.ExportAccount"));
			Composite comp = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			comp.setLayout(layout);

			exportAccount = new Group(comp, SWT.NONE);
			exportAccount.setLayout(new GridLayout());
			exportAccount.setText(Messages
					.getString("ExportAccountMainPage.ExportAccountTxt"));
			exportAccount
					.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			exportGroup = new Group(exportAccount, SWT.NONE);
			exportGroup.setLayout(new GridLayout(2, false));
			exportGroup.setText(Messages
					.getString("ExportAccountMainPage.SelectLocationTxt"));
			exportGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
					true));

			label1 = new Label(exportGroup, SWT.NONE);
			label1.setText(Messages
					.getString("ExportAccountMainPage.SelectLocationToExportTxt"));
			GridData data = new GridData();
			// The label spans both grid columns, so the text field and Browse button share the
			// next row.
			data.horizontalSpan = 2;
			label1.setLayoutData(data);

			text1 = new Text(exportGroup, SWT.BORDER);
			text1.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					modifyText1Text();
				}
			});
			// The text field takes the spare width, with the Browse button to its right.
			text1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			browse = new Button(exportGroup, SWT.PUSH | SWT.CENTER);
			browse.setText(Messages
					.getString("ExportAccountMainPage.BrowseTxt"));
			browse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent evt) {
					browseWidgetSelected(evt);
				}
			});

			parent.layout();
			setControl(comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void modifyText1Text() {
		// updateButtons makes the container ask isPageComplete and canFinish again, so Finish is
		// enabled as soon as text appears.
		getWizard().getContainer().updateButtons();
	}

	private void browseWidgetSelected(SelectionEvent evt) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		String selected = dialog.open();
		// The dialog returns null when cancelled
		if (selected != null) {
			// setText fires the modify listener, which also updates the buttons.
			text1.setText(selected);
		}
	}

	@Override
	public boolean isPageComplete() {
		// Needs createControl to have run, since text1 is created there. Any non-empty text, even
		// blanks, counts as complete.
		if (!text1.getText().equals(""))
			return true;
		else
			return false;
	}

	public String getLocation() {
		return text1.getText();
	}

	public String getFileName() {
		// This page never collects a file name or password.
		return null;
	}

	public String getAccPasswd() {
		return null;
	}
}
