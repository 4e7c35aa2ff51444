/*
 * Builds the first wizard page, where the user chooses between making a new account and using an
 * existing one. createControl sets the page title and builds a composite holding two radio
 * buttons, three labels and a read-only wrapping text, each placed at fixed pixel bounds. It then
 * hands the composite to the wizard with setControl. The two buttons are public so the wizard can
 * read which one the user picked.
 */
package com.norbero.collaber.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WelcomePage1 extends WizardPage {

    private Shell dialogShell;
    private Label selectLbl;
    private Text welcomeText;
    private Label existingUserLbl;
    private Label newUserLbl;
    /**
     * Both radio buttons sit in the same composite, so SWT keeps at most one of them selected;
     * callers test getSelection on these public fields to learn the user's choice.
     */
    public Button existingCollaberAcc;
    public Button newCollaberAcc;

    public WelcomePage1(String pageName) {
	super(pageName);
    }

    public WelcomePage1(String pageName, String title,
	    ImageDescriptor titleImage) {
	super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) {

	this.setTitle(Messages.getString("WelcomePage1.WelcomeToCollaberTxt")); //$NON-NLS-1$
	// The composite has no layout, so every child keeps the bounds it is given. From the top, the
	// welcome text sits at 46 + 27 = 73, the prompt at 114, the new-account button at 149, its
	// hint at 173, the existing-account button at 200 and its hint at 230.
	Composite container = new Composite(parent, SWT.NONE);
	{
	    newCollaberAcc = new Button(container, SWT.RADIO | SWT.LEFT);

	    newCollaberAcc.setText(Messages
		    .getString("WelcomePage1.CreateNewCollaberAccTxt")); //$NON-NLS-1$
	    newCollaberAcc.setBounds(111, 131 + 18, 187, 16);
	    newCollaberAcc.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, //$NON-NLS-1$
		    false, false));
	}
	{
	    existingCollaberAcc = new Button(container, SWT.RADIO | SWT.LEFT);
	    existingCollaberAcc.setText(Messages
		    .getString("WelcomePage1.UseExistingCollaberAccTxt")); //$NON-NLS-1$
	    existingCollaberAcc.setBounds(110, 182 + 18, 230, 30);
	    existingCollaberAcc.setFont(SWTResourceManager.getFont("Tahoma", 10, //$NON-NLS-1$
		    0, false, false));
	}
	{
	    selectLbl = new Label(container, SWT.NONE);
	    selectLbl
		    .setText(Messages.getString("WelcomePage1.SelectAccountOptionTxt")); //$NON-NLS-1$
	    selectLbl.setBounds(107, 87 + 27, 264, 30);
	    selectLbl.setFont(SWTResourceManager.getFont("Tahoma", 10, 1, //$NON-NLS-1$
		    false, false));
	}
	{
	    newUserLbl = new Label(container, SWT.NONE);
	    newUserLbl.setText(Messages.getString("WelcomePage1.FirstTimeUsingLbl")); //$NON-NLS-1$
	    newUserLbl.setBounds(126, 155 + 18, 245, 21);
	}
	{
	    existingUserLbl = new Label(container, SWT.NONE);
	    existingUserLbl.setText(Messages.getString("WelcomePage1.OldAccountLbl")); //$NON-NLS-1$
	    existingUserLbl.setBounds(124, 212 + 18, 332, 30);
	}
	{
	    welcomeText = new Text(container, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
	    welcomeText
		    .setText(Messages.getString("WelcomePage1.WelcomeCollaberWorldLbl")); //$NON-NLS-1$
	    welcomeText.setBounds(47, 46 + 27, 476, 30);
	}

	// WizardPage expects createControl to call setControl; without it the wizard has no control to
	// show for this page.
	setControl(container);

    }

}
