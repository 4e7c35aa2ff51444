/*
 * Runs a one-page account import. addPages adds an ImportAccountMainPage, and performFinish passes
 * that page's file name and password to the core importFromFile.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportAccountWizard extends Wizard implements IImportWizard {

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
	}

	public void addPages() {
		ImportAccountMainPage main = new ImportAccountMainPage(
				Messages.getString("ImportAccountWizard.ImportAccountWizardLbl"),
				Messages.getString("ImportAccountWizard.ImportAccountWizardLbl"),
				CollaberUiImages.IMPORT);
		addPage(main);
	}

	@Override
	public boolean performFinish() {
		// The cast relies on the starting page being the page added in addPages.
		ImportAccountMainPage main = (ImportAccountMainPage) getStartingPage();
		// A null result keeps the wizard open.
		return CollaberPlugin.getCollaber().importFromFile(main.getFileName(),
				main.getAccPasswd()) != null;
	}

	@Override
	public void init(IWorkbench arg0, IStructuredSelection arg1) {

	}

}
