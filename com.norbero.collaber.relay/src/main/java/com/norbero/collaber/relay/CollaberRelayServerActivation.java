/*
 * Wizard with one ActivationPage; Finish succeeds only after that page reports a completed
 * activation, otherwise the wizard stays open.
 */
package com.norbero.collaber.relay;

import org.eclipse.jface.wizard.Wizard;

public class CollaberRelayServerActivation extends Wizard {

	private ActivationPage page;

	@Override
	public boolean performFinish() {
		if (page.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public void addPages() {
		setWindowTitle(Messages
				.getString("CollaberRelayServerActivation.AccountActivation"));
		page = new ActivationPage();
		addPage(page);
	}

}
