/*
 * Runs a one-page contact export. addPages registers a single ExportContactMainPage, and canFinish
 * asks each page whether it is complete. performFinish then reads the selected contact and target
 * path from the starting page, writes the contact with saveToFile and reports the result in a
 * dialog.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportContactWizard extends Wizard implements IExportWizard {

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
	}

	public void addPages() {
		ExportContactMainPage main = new ExportContactMainPage(
				Messages.getString("ExportContactWizard.ExportContactWizardTxt"),
				Messages.getString("ExportContactWizard.ExportContactWizardTxt"),
				CollaberUiImages.EXPORT);
		addPage(main);
	}

	@Override
	public boolean performFinish() {
		if (canFinish()) {
			try {
				// getStartingPage returns the first page added, which is the ExportContactMainPage
				// built in addPages.
				ExportContactMainPage main = (ExportContactMainPage) getStartingPage();
				// canFinish has already required a selected contact, so getContact does not see an
				// index of -1 here.
				main.getContact().saveToFile(main.getLocation());
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(),
						Messages.getString("ExportContactWizard.ExportContact"),
						e.toString());
				// Any exception, including one from saveToFile, is shown through its toString
				// text, and false keeps the wizard open so the user can change the path.
				return false;
			}
			MessageDialog
					.openInformation(
							getShell(),
							Messages.getString("ExportContactWizard.ExportContact"),
							Messages.getString("ExportContactWizard.MessageSuccess"));
			// Returning true lets the wizard close once the user dismisses the success dialog.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void init(IWorkbench arg0, IStructuredSelection arg1) {

	}

	/**
	 * Finish is enabled when any page reports complete; every page is cast to
	 * ExportContactMainPage, so adding another page type would throw ClassCastException.
	 */
	@Override
	public boolean canFinish() {
		for (IWizardPage page : getPages()) {
			ExportContactMainPage main = (ExportContactMainPage) page;
			if (main.isPageComplete()) {
				return true;
			}
		}
		return false;
	}

}
