/*
 * Application window that shows a remote message page in an embedded browser, opened by
 * CollaberUIStartup when a new message number appears.
 */
package com.norbero.collaber.ui;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CollaberStartupDialog extends ApplicationWindow {

	private Browser browser;

	protected CollaberStartupDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		browser = new Browser(comp, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The browser asks for at least 500 by 500 pixels, which the grid layout honours when
		// sizing the window.
		data.minimumHeight = 500;
		data.minimumWidth = 500;
		browser.setLayoutData(data);
		browser.setUrl("http://www.vendor.example/users/message.php");
		return comp;
	}
}
