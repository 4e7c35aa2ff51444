/*
 * Runs a two-page import wizard: the first page picks a CSV file and the second shows the contact
 * information read from it. Moving forward checks that the chosen path exists. If it does, the
 * wizard hands the path to the second page and initialises that page before showing it; if not, it
 * shows an error box and stays on the first page.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportContactsFromOutlookWizard extends Wizard implements
		IImportWizard {

	private DisplayContactInformationPage page2;
	private ImportContactFromCSVPage page1;
	private String cvsFilePath;

	@Override
	public void addPages() {
		setWindowTitle(Messages
				.getString("ImportContactsFromOutlookWizard.SelectAccountTxt")); //$NON-NLS-1$
		// Created first because the first page's constructor takes it as an argument.
		page2 = new DisplayContactInformationPage(
				Messages.getString("ImportContactsFromOutlookWizard.ImportContactTxt"), //$NON-NLS-1$
				Messages.getString("ImportContactsFromOutlookWizard.ImportOutlookContactTxt"), //$NON-NLS-1$
				CollaberUiImages.CONTACT);
		page1 = new ImportContactFromCSVPage(
				Messages.getString("ImportContactsFromOutlookWizard.ImportContactTxt"), //$NON-NLS-1$
				Messages.getString("ImportContactsFromOutlookWizard.ImportOutlookContactTxt"), //$NON-NLS-1$
				CollaberUiImages.CONTACT, page2);
		// Added in this order so the file page is shown first.
		addPage(page1);
		addPage(page2);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public void init(IWorkbench arg0, IStructuredSelection arg1) {
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		// Only the file page has a successor; for any other page null is returned, so the second
		// page is the last.
		if (page.equals(page1)) {
			cvsFilePath = page1.getCvsFilePath();
			File file = new File(cvsFilePath);
			// Uses exists, so a directory path also passes this check.
			if (file.exists()) {
				page2.setCvsFilePath(cvsFilePath);
				page2.init();
				return page2;
			} else {
				MessageBox msg = new MessageBox(getShell(), SWT.OK);
				msg.setText(Messages
						.getString("ImportContactsFromOutlookWizard.ErrorTxt")); //$NON-NLS-1$
				msg.setMessage(Messages
						.getString("ImportContactsFromOutlookWizard.FileNotExistsTxt")); //$NON-NLS-1$
				msg.open();
				// Returning null gives no next page, so the wizard stays on the file page after
				// the error.
				return null;
			}
		}

		return null;
	}
}
