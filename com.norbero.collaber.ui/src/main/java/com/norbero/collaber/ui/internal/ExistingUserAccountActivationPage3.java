/*
 * Builds the wizard page where an existing user picks an account file and enters a user name and a
 * password. Every widget is placed with fixed pixel bounds, because the container is given no
 * layout. The Browse button fills browseTxt with the chosen path, and the three text fields are
 * public so code outside the page can read them.
 */
package com.norbero.collaber.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExistingUserAccountActivationPage3 extends WizardPage {

	private Label headingLbl;
	private Text browseSummaryLbl;
	private Button browseBtn;
	private Label passwordLbl;
	/**
	 * Public fields; the values entered here are reachable only through them, since the page
	 * exposes no getters.
	 */
	public Text passwordTxt;
	public Text userNameTxt;
	private Label userNameLbl;
	public Text browseTxt;
	FileDialog fileDg;
	/**
	 * Path last returned by the file dialog; it becomes null when the dialog is cancelled.
	 */
	private String file;

	public ExistingUserAccountActivationPage3(String wizardPageName) {
		super(wizardPageName);
	}

	public ExistingUserAccountActivationPage3(String wizardPageName,
			String title, ImageDescriptor titleImage) {
		super(wizardPageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(Messages.getString("ExistingUserAccountActivationPage3.WelcomeToCollaberTxt")); //$NON-NLS-1$

		Composite container = new Composite(parent, SWT.NULL);
		headingLbl = new Label(container, 0);
		headingLbl
				.setText(Messages.getString("ExistingUserAccountActivationPage3.CreateExistingCollaberAccTxt")); //$NON-NLS-1$
		// Absolute bounds as x, y, width and height in pixels, because no layout manager positions
		// the children.
		headingLbl.setBounds(26, 16, 250, 23);
		headingLbl.setFont(SWTResourceManager.getFont("Tahoma", 11, 1, false,
				false));
		browseSummaryLbl = new Text(container, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP);
		browseSummaryLbl
				.setText(Messages.getString("ExistingUserAccountActivationPage3.ImportAccountTxt")); //$NON-NLS-1$
		browseSummaryLbl.setBounds(23, 49, 286, 20);
		{
			browseBtn = new Button(container, SWT.PUSH | SWT.CENTER);
			browseBtn
					.setText(Messages.getString("ExistingUserAccountActivationPage3.BrowseLbl")); //$NON-NLS-1$
			browseBtn.setBounds(28, 83, 73, 21);
			// Reacts on mouse release. browseTxt is created further down, but the listener runs
			// only on a later click, by which time the field exists.
			browseBtn.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent evt) {
					// Let the user pick the account file
					fileDg = new FileDialog(new Shell(), SWT.OPEN);
					file = fileDg.open();
					// A cancelled dialog returns null and leaves the previous text in place.
					if (file != null) {
						browseTxt.setText(file);
					}
				}
			});
		}
		browseTxt = new Text(container, SWT.BORDER);
		browseTxt.setBounds(126, 82, 242, 21);
		{
			userNameLbl = new Label(container, SWT.NONE);
			userNameLbl
					.setText(Messages.getString("ExistingUserAccountActivationPage3.UserNameLbl")); //$NON-NLS-1$
			userNameLbl.setBounds(31, 121, 84, 19);
			userNameLbl.setFont(SWTResourceManager.getFont("Tahoma", 10, 1,
					false, false));
		}
		{
			passwordLbl = new Label(container, SWT.NONE);
			passwordLbl
					.setText(Messages.getString("ExistingUserAccountActivationPage3.PasswrodLbl")); //$NON-NLS-1$
			passwordLbl.setBounds(32, 155, 70, 19);
			passwordLbl.setFont(SWTResourceManager.getFont("Tahoma", 10, 1,
					false, false));
		}
		{
			userNameTxt = new Text(container, SWT.BORDER);
			userNameTxt.setBounds(126, 118, 163, 21);
		}
		{
			passwordTxt = new Text(container, SWT.BORDER);
			passwordTxt.setBounds(127, 156, 159, 21);
			// Masks the typed password with '*'.
			passwordTxt.setEchoChar('*');
		}

		// The wizard shows this container as the page's control, so it must be set before the page
		// is displayed.
		setControl(container);
	}
}
