/*
 * Collects the path of an account file and that file's password, using fixed pixel bounds instead
 * of a layout manager. The browse button fills the path field from a file dialog. getFileName and
 * getAccPasswd return the raw field texts, so they only work after createControl has run. The page
 * never calls setPageComplete, so nothing here blocks Finish while either field is empty.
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

public class ImportAccountMainPage extends WizardPage {

	private Composite importAccount;
	private Group importGroup;
	private Label label1;
	private Text text1;
	private Button browse;
	private Label passwd;
	private Text password;

	public ImportAccountMainPage(String pageName) {
		super(pageName);
	}

	public ImportAccountMainPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Uses absolute positioning: the parent's layout is cleared and each widget gets fixed pixel
	 * bounds, so longer translated labels are not resized to fit.
	 */
	public void createControl(Composite parent) {
		try {
			parent.setLayout(null);
			// Fixed size that the child composite's bounds (13, 12, 435, 363) are chosen to fit
			// inside.
			parent.setSize(459, 380);
			importAccount = new Composite(parent, SWT.NONE);
			importAccount.setLayout(null);
			// The child composite starts at (13, 12) and is 435 by 363, so it ends at (448, 375),
			// inside the 459 by 380 parent.
			importAccount.setBounds(13, 12, 435, 363);
			{
				importGroup = new Group(importAccount, SWT.NONE);
				importGroup.setLayout(null);
				importGroup
						.setText(Messages
								.getString("ImportAccountMainPage.SelectFileTxt"));
				// The group sits 30 pixels down inside the composite and is 420 pixels wide, so it
				// fits within the composite's 435-pixel width.
				importGroup.setBounds(8, 30, 420, 140);
				{
					label1 = new Label(importGroup, SWT.NONE);
					label1.setText(Messages
							.getString("ImportAccountMainPage.SelectImportFileTxt"));
					label1.setBounds(32, 23, 127, 13);
				}
				{
					text1 = new Text(importGroup, SWT.BORDER);
					// The field spans x 32 to 325, and the browse button starts at 328, leaving a
					// 3-pixel gap on the same row at y 56.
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
							.getString("ImportAccountMainPage.BrowseTxt"));
					browse.setBounds(328, 56, 65, 25);
					browse.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							browseWidgetSelected(evt);
						}
					});
				}
				{
					passwd = new Label(importGroup, SWT.CENTER);
					passwd.setText(Messages
							.getString("ImportAccountMainPage.PasswordTxt"));
					// The label ends at x 92 (32 plus 60), and the password field starts at 96.
					passwd.setBounds(32, 95, 60, 16);
				}
				{
					// SWT.PASSWORD masks the characters typed into this field.
					password = new Text(importGroup, SWT.BORDER | SWT.PASSWORD);
					password.setBounds(96, 92, 135, 22);
					password.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							passwordWidgetSelected(evt);
						}
					});
				}
			}
			parent.layout();
			// The inner composite, not the parent whose layout was cleared, becomes the page's
			// control.
			this.setControl(importAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void passwordWidgetSelected(SelectionEvent evt) {
	}

	/**
	 * Picks an .acc file; a cancelled dialog leaves the current path unchanged.
	 */
	protected void browseWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(getShell());
		dialog.setFilterExtensions(new String[] { "*.acc" });
		String path = dialog.open();
		// null when the dialog was cancelled
		if (path != null) {
			text1.setText(path);
		}

	}

	protected void text1WidgetSelected(SelectionEvent evt) {
	}

	/**
	 * The text is returned untrimmed and may be empty.
	 */
	public String getFileName() {
		return text1.getText();
	}

	/**
	 * The password is returned as a plain String read from the masked field.
	 */
	public String getAccPasswd() {
		return password.getText();
	}
}
