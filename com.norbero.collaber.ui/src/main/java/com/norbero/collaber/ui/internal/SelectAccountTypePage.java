/*
 * A wizard page that asks whether to create an account from scratch or import one from a file,
 * using two radio buttons, each with a wrapped and indented description label under it. The page
 * starts incomplete, and any radio selection completes it. The selected button's text becomes the
 * page message, and the package-visible check field records which option was chosen.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectAccountTypePage extends WizardPage implements
		SelectionListener {

	private Composite group;
	private Button b1, b2;
	/**
	 * Set to true when the scratch option is selected and to false when the import option is. It
	 * stays false until the user selects something. It has no access modifier, so classes in this
	 * package read the choice directly.
	 */
	boolean check = false;
	private Label desc1;
	private Label desc2;

	/**
	 * Uses the page name as the title as well and sets the account image. The three-argument
	 * constructor below leaves the title and image to the caller.
	 */
	public SelectAccountTypePage(String pageName) {
		super(pageName);
		setTitle(pageName);
		setImageDescriptor(CollaberUiImages.ACCOUNT);
	}

	public SelectAccountTypePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		group = new Composite(parent, SWT.NULL);

		b1 = new Button(group, SWT.RADIO | SWT.LEFT);
		b1.setText(Messages.getString("SelectAccountTypePage.CreateAccountFromScratchTxt")); //$NON-NLS-1$
		b1.addSelectionListener(this);

		// Description for Create Account from scratch button
		desc1 = new Label(group, SWT.WRAP);
		desc1.setText(Messages.getString("SelectAccountTypePage.ScratchDescriptionTxt")); //$NON-NLS-1$
		desc1.computeSize(100, SWT.DEFAULT);
		GridData gd1 = new GridData();
		// The 25-pixel indent places each description under its radio label. The 400-pixel width
		// hint gives the wrapping label a width to wrap at, so the text folds into lines.
		gd1.horizontalIndent = 25;
		gd1.widthHint = 400;
		gd1.heightHint = SWT.DEFAULT;
		desc1.setLayoutData(gd1);

		b2 = new Button(group, SWT.RADIO | SWT.LEFT);
		b2.setText(Messages.getString("SelectAccountTypePage.ImportAccountFromFileTxt")); //$NON-NLS-1$
		b2.addSelectionListener(this);

		// Description for Import Account From File button
		desc2 = new Label(group, SWT.WRAP);
		desc2.setText(Messages.getString("SelectAccountTypePage.FileDescriptionTxt")); //$NON-NLS-1$
		GridData gd2 = new GridData();
		gd2.horizontalIndent = 25;
		gd2.widthHint = 400;
		desc2.setLayoutData(gd2);

		group.setSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 10;
		group.setLayout(gl);

		group.layout();

		// The page stays incomplete until widgetSelected runs, so the wizard cannot move past it
		// without a choice.
		setPageComplete(false);
		setControl(group);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		setPageComplete(true);
		// Any source other than b1 counts as the import option.
		if (e.getSource().equals(b1)) {
			setMessage(b1.getText());
			check = true;
		} else {
			check = false;
			setMessage(b2.getText());
		}
	}

}
