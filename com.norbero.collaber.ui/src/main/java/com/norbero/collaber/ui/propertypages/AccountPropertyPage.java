/*
 * Property page for accounts whose createContents builds no controls and returns null.
 */
package com.norbero.collaber.ui.propertypages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class AccountPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	protected Control createContents(Composite parent) {
		return null;
	}
}
