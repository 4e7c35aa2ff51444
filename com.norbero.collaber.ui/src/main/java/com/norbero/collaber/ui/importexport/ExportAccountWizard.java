/*
 * Export wizard with a single ExportAccountMainPage. Finish writes the plugin's account to the
 * chosen directory through exportToFile. Finish is allowed as soon as any page reports itself
 * complete.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportAccountWizard extends Wizard implements IExportWizard {

	

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
	}

	@Override
	public void addPages() {
		// The same message serves as page name and title.
		ExportAccountMainPage main = new ExportAccountMainPage(
				Messages.getString("ExportAccountWizard.ExportAccountWizardTxt"), //$NON-NLS-1$
				Messages.getString("ExportAccountWizard.ExportAccountWizardTxt"), //$NON-NLS-1$
				CollaberUiImages.EXPORT);
		
		addPage(main);
	}

	@Override
	public boolean performFinish() {
		// The wizard stays open if the export throws; the exception is printed.
		if (canFinish()) {
			try {
				// The starting page is the only page added in addPages, so this cast holds.
				ExportAccountMainPage main = (ExportAccountMainPage) getStartingPage();
				CollaberUIPlugin.getAccount().exportToFile(main.getLocation(),
						true);
			} catch (Exception e) {
				// The exception is only printed, and returning false keeps the wizard open.
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	@Override
	public boolean canFinish() {		
		// Every page is cast to ExportAccountMainPage, so any other page type would throw here.
		// With no pages the result is false.
		IWizardPage[] pages = getPages();
		for (IWizardPage page : pages) {
			ExportAccountMainPage main = (ExportAccountMainPage) page;
			if (main.isPageComplete()) {
				return true;
			}
		}
		return false;
	}

}
