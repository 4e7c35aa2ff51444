/*
 * Wizard page that takes an activation key and sends it, with the default identity's ID, to a
 * remote activation endpoint while a busy dialog is shown. The Activate button is enabled only
 * while the typed text looks like four dash-separated groups of four characters. The response body
 * decides the outcome: exactly "OK" means success, any other body shows an invalid-key error, and
 * any exception shows a connection error. Every result dialog is queued to the UI thread with
 * asyncExec. Success disables the input and marks the page complete, which is what the wizard's
 * finish check reads.
 */
package com.norbero.collaber.relay;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.norbero.collaber.ui.BusyDialog;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.util.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class ActivationPage extends WizardPage implements IHyperlinkListener {

	private Composite group;
	private String content = Messages.getString("ActivationPage.Content");
	private Text text;
	/**
	 * Set only in the success notification, so the page never reports complete before a successful
	 * activation.
	 */
	private boolean isActiavted;
	private Button button;
	/**
	 * identityID and key are captured in activate before sendActivate runs, so the request never
	 * reads the widgets.
	 */
	private String identityID;
	private String key;

	protected ActivationPage() {
		super(Messages.getString("ActivationPage.Actvateaccount"));
	}

	@Override
	public boolean isPageComplete() {
		return isActiavted;
	}

	public void createControl(Composite parent) {

		setTitle(Messages.getString("ActivationPage.ActivateTitle"));

		group = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);

		// This local shadows the text field, so the key input below is assigned through this.text.
		// setText with true parses content as markup, so its hyperlink reaches linkActivated.
		FormText text = new FormText(group, SWT.WRAP);
		text.setText(content, true, false);
		text.addHyperlinkListener(this);
		// Spans both grid columns so the key field and the button share the row beneath it.
		text.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true,
				false, 2, 1));

		this.text = new Text(group, SWT.BORDER | SWT.SINGLE);
		this.text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		this.text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				textModified();
			}
		});

		button = new Button(group, SWT.PUSH);
		// Starts disabled; textModified re-enables it on each edit only when isValidKey accepts
		// the current text.
		button.setEnabled(false);
		button.setText(Messages.getString("ActivationPage.Activate"));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				activate();
			}
		});

		setControl(group);

	}

	protected void textModified() {
		button.setEnabled(isValidKey(text.getText()));
	}

	// A key is four dash-separated groups of four characters each.
	private boolean isValidKey(String keyText) {
		// Case and surrounding spaces are ignored: " ab12-cd34-ef56-gh78 " splits into four groups
		// of four and passes, while "AB12-CD34" gives two groups and fails. The characters inside
		// each group are not checked.
		String[] subs = keyText.toUpperCase().trim().split("-");
		if (subs.length != 4) {
			return false;
		}
		for (String sub : subs) {
			if (sub.length() != 4) {
				return false;
			}
		}
		return true;
	}

	protected void activate() {
		identityID = CollaberUIPlugin.getAccount().getDefaultIdentity()
				.getID();
		// Uses the same upper-casing and trimming as isValidKey, so the value sent matches the
		// value that was validated.
		key = text.getText().toUpperCase().trim();
		BusyDialog.show(getShell(), Messages.getString("ActivationPage.Sending"),
				Messages.getString("ActivationPage.WaitMessage"), new Runnable() {
					@Override
					public void run() {
						sendActivate();
					}
				});
	}

	private void sendActivate() {
		try {

			NVPair form_data[] = new NVPair[2];
			form_data[0] = new NVPair("id", identityID);
			form_data[1] = new NVPair("key", key);
			HTTPConnection con = new HTTPConnection("www.relay-vendor.example");
			HTTPResponse rsp = null;
			con.setAllowUserInteraction(false);
			// The identity and key travel as the form fields id and key.
			rsp = con.Post("activate/activate.php", form_data);

			rsp.getStatusCode();
			String text = rsp.getText();
			// Only the exact body "OK" counts as success, so even "OK" followed by a newline shows
			// the invalid-key error.
			if (!text.equals("OK")) {
				notifyError();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyException();
			return;
		}
		// Reached only after an "OK" body, because both failure paths return first.
		notifyClose();
	}

	private void notifyException() {
		// asyncExec puts the dialog on the UI thread, whichever thread sendActivate ran on.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog.openError(getShell(), Messages.getString("ActivationPage.AccountActivation"),
						Messages.getString("ActivationPage.ErrorConnection"));
			}
		});
	}

	private void notifyError() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog.openError(getShell(), Messages.getString("ActivationPage.AccountActivation"),
						Messages.getString("ActivationPage.ErrorInvalidkey"));
			}
		});
	}

	private void notifyClose() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog.openInformation(getShell(),
						Messages.getString("ActivationPage.AccountActivation"), Messages.getString("ActivationPage.Success"));
				// Disabling the inputs stops a second activation, and setPageComplete(true)
				// refreshes the wizard buttons so Finish becomes available.
				button.setEnabled(false);
				text.setEnabled(false);
				isActiavted = true;
				setPageComplete(true);
			}
		});
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		try {
			URLUtil.openURL(new URL("http://www.relay-vendor.example/store/buy"));
		} catch (PartInitException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void linkEntered(HyperlinkEvent e) {
	}

	@Override
	public void linkExited(HyperlinkEvent e) {
	}

}
