/*
 * Runs a three-step account wizard where the first page's boolean check field decides whether
 * page2 creates a new account or page3 imports an existing one. getNextPage and canFinish both
 * read that same flag, so navigation and the Finish button always follow the chosen branch.
 * performFinish asks the chosen page for an account and stores it in iaccount. getAccount returns
 * that stored value, or runs performFinish on demand when nothing is stored yet.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public class NewAccountWizard extends Wizard {

	private Shell parent;
	private IAccount iaccount;
	private NewAccountPage page2;
	private ImportAccountPage page3;
	private SelectAccountTypePage page1;

	@Override
	public void addPages() {
		setWindowTitle(Messages
				.getString("NewAccountWizard.NewCollaberAccountWindowTitleTxt"));

		page1 = new SelectAccountTypePage(
				Messages.getString("NewAccountWizard.SelectAccountTypeTxt"),
				Messages.getString("NewAccountWizard.SelectAccountTypeTxt"),
				CollaberUiImages.ACCOUNT);
		addPage(page1);
		page2 = new NewAccountPage(
				Messages.getString("NewAccountWizard.CreateAccountTxt"),
				Messages.getString("NewAccountWizard.CreateAccountTxt"),
				CollaberUiImages.ACCOUNT);
		addPage(page2);
		page3 = new ImportAccountPage(
				Messages.getString("NewAccountWizard.ImportAccountTxt"),
				Messages.getString("NewAccountWizard.ImportAccountTxt"),
				CollaberUiImages.ACCOUNT);
		addPage(page3);
	}

	@Override
	public boolean performFinish() {
		// When check is true, page2 builds the account; otherwise page3 imports it. An exception
		// during import is only printed, and iaccount keeps its earlier value.
		if (page1.check) {
			iaccount = page2.getAccount(CollaberPlugin.getCollaber());
		} else {
			try {
				iaccount = page3.getAccount(CollaberPlugin.getCollaber());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the import branch shows an error dialog when no account results; the create
			// branch just returns false.
			if (iaccount == null) {
				MessageDialog
						.openError(
								getShell(),
								Messages.getString("NewAccountWizard.ErrorTxt"),
								Messages.getString("NewAccountWizard.ErrorWrongPasswordTxt"));
			}
		}
		if (iaccount != null) {
			return true;
		}
		return false;
	}

	public IAccount getAccount() {
		if (iaccount != null) {
			return iaccount;
		}
		// A null iaccount triggers a full performFinish here, which may open the error dialog as a
		// side effect.
		if (performFinish()) {
			return iaccount;
		}
		return null;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Only the type page has a successor, so getNextPage returns null from page2 or page3 and
		// they act as final pages.
		if (page instanceof SelectAccountTypePage) {
			SelectAccountTypePage p = (SelectAccountTypePage) page;
			if (p.check) {
				return page2;
			} else {
				return page3;
			}
		}
		return null;
	}

	@Override
	public boolean canFinish() {
		// The branch page chosen on page1 must be complete to enable Finish.
		if (page1.check ? page2.isPageComplete() : page3.isPageComplete()) {
			return true;
		}
		return false;
	}

}
