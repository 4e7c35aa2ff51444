/*
 * Property page for space alerts; createContents returns null, so the page supplies no controls of
 * its own.
 */
package com.norbero.collaber.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class SpaceAlertsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	public SpaceAlertsPropertyPage() {
	}

	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

}
