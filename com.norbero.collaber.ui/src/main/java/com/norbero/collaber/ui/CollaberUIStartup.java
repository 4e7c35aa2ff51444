/*
 * At workbench startup, checks on a background thread whether a remote message number has changed
 * and, if so, shows the startup dialog once and remembers the new number in the plugin
 * preferences.
 */
package com.norbero.collaber.ui;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;

public class CollaberUIStartup implements IStartup {
	private static final String MESSAGE_NUMBER = "messageno";

	@Override
	public void earlyStartup() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				HTTPConnection con = new HTTPConnection("www.vendor.example");
				con.setAllowUserInteraction(false);
				try {
					HTTPResponse rsp = con.Get("/users/messageno.php");
					InputStream in = rsp.getInputStream();
					BufferedReader rd = new BufferedReader(
					                new InputStreamReader(in));
					String line = "";
					// Only the first line is read; a missing or blank line ends the check without
					// touching preferences.
					line = rd.readLine();
					if (line == null || line.trim().equals("")) {
						return;
					}
					Preferences prefs = CollaberUIPlugin.getDefault()
					                .getPluginPreferences();
					String code = prefs.getString(MESSAGE_NUMBER);
					// Example: stored 7 and served 8 opens the dialog and stores 8, so the next
					// start that is served 8 shows nothing.
					if (!code.equals(line)) {
						showStartup();
						prefs.setValue(MESSAGE_NUMBER, line);
						CollaberUIPlugin.getDefault().savePluginPreferences();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ModuleException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	protected void showStartup() {
		// The dialog is built on the UI thread because this is called from the worker thread.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				CollaberStartupDialog dlg = new CollaberStartupDialog(
				                new Shell());
				dlg.open();
			}
		});
	}

}
