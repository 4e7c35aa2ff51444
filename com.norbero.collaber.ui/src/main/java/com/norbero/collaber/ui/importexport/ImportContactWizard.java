/*
 * Imports contacts from a file into the default identity of the current account. addPages keeps
 * its single ImportContactMainPage in a field so performFinish can read the path from it. An
 * IOException is shown in an error dialog and keeps the wizard open.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportContactWizard extends Wizard implements IImportWizard {

	private ImportContactMainPage main;

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
	}

	public void addPages() {
		main = new ImportContactMainPage(
				Messages.getString("ImportContactWizard.ImportContactWizardLbl"),
				Messages.getString("ImportContactWizard.ImportContactWizardLbl"),
				CollaberUiImages.IMPORT);
		addPage(main);
	}

	@Override
	public boolean performFinish() {
		// The account and identity are looked up when Finish is pressed, not when the pages are
		// built.
		IIdentity account = CollaberUIPlugin.getAccount().getDefaultIdentity();
		try {
			account.importContactFromFile(main.getFilePath());
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(),
					Messages.getString("ImportContactWizard.ImportContactWizardLbl"),
					String.valueOf(e.getLocalizedMessage()));
			return false;
		}
		return true;
	}

	@Override
	public void init(IWorkbench arg0, IStructuredSelection arg1) {
	}

}
