/*
 * Covers both ways the step named "doLoginWithDialog" ends, started through Ui.startStep, whose
 * future completes with the signed-in account. Each test first creates an activated account and
 * logs it off, so the dialog has a signed-out account to offer. The tests then drive the dialog's
 * combo, password field and buttons. Every signed-in account is logged off again, and the finally
 * blocks close leftover dialogs and reset the remembered-login preferences so later starts show
 * the dialog again.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.ui.CollaberUIPlugin;

/** The login dialog at the program's start, and the automatic sign-in with a remembered password. */
@Tag("osgi")
class LoginTest {
	/**
	 * The login dialog's title, used both to wait for the dialog and to close any left open.
	 */
	private static final String TITLE = "Welcome to Collaber";

	/**
	 * Logs the new account off at once, so the login step starts from an account that is signed
	 * out but offered by name.
	 */
	private static void activatedAccount(String name, String password) {
		ICollaber collaber = CollaberPlugin.getCollaber();
		IAccount acc = collaber.createAccount(name, password, name + "@mail.example", "relay.relay-vendor.example");
		acc.setActivated(true); // the test's own call: relay activation is a licence check
		collaber.logoff(acc);
	}

	/**
	 * If the name is not in the combo, indexOf gives -1, which select ignores, leaving the
	 * previous choice in place.
	 */
	private static void signIn(Shell dialog, String name, String password) {
		Ui.sync(() -> {
			Combo names = Ui.find(dialog, Combo.class).get(0);
			names.select(names.indexOf(name));
			Ui.fields(dialog).get(0).setText(password);
			return Ui.click(dialog, "Sign In");
		});
	}

	@Test
	void loginDialogRefusesWrongPasswordAndSignsIn() throws Exception {
		activatedAccount("uilogin", "login-pass1");
		CompletableFuture<IAccount> login = Ui.startStep("doLoginWithDialog");
		try {
			Shell dialog = Ui.waitForShell(TITLE);
			signIn(dialog, "uilogin", "wrong-pass1");
			Ui.waitForShell(TITLE, "The password is not correct.");
			// A wrong password must leave the step unfinished, with the dialog still open for a
			// second try.
			assertFalse(login.isDone());
			signIn(dialog, "uilogin", "login-pass1");
			// Bounded at 30 s, so a sign-in that never completes fails the test instead of hanging
			// it.
			IAccount acc = login.get(30, TimeUnit.SECONDS);
			assertEquals("uilogin", acc.getName());
			CollaberPlugin.getCollaber().logoff(acc);
		} finally {
			Ui.closeShells(TITLE);
		}
	}

	@Test
	void rememberedPasswordSignsInAutomatically() throws Exception {
		activatedAccount("uiauto", "auto-pass12");
		// Holds the two keys this test sets and resets: auto_login and remember_password.
		Preferences pref = CollaberUIPlugin.getDefault().getPluginPreferences();
		try {
			CompletableFuture<IAccount> first = Ui.startStep("doLoginWithDialog");
			Shell dialog = Ui.waitForShell(TITLE);
			Ui.sync(() -> {
				// "Remember my password" first asks in a native message box; this is its answer Yes
				Ui.find(dialog, Button.class).stream().filter(b -> b.getText().equals("Remember my password"))
						.findFirst().orElseThrow().setSelection(true);
				// Button.setSelection fires no event, so the listener of the remember box never
				// runs; the automatic box is therefore enabled by hand before it is clicked.
				Button auto = Ui.find(dialog, Button.class).stream()
						.filter(b -> b.getText().equals("Sign me in automatically")).findFirst().orElseThrow();
				auto.setEnabled(true);
				return Ui.click(dialog, "Sign me in automatically");
			});
			signIn(dialog, "uiauto", "auto-pass12");
			// Logs off the first sign-in, so the second start below has an account to sign in
			// again.
			CollaberPlugin.getCollaber().logoff(first.get(30, TimeUnit.SECONDS));
			assertTrue(pref.getBoolean("auto_login"));
			// The stored value must differ from the plain password typed above.
			assertNotEquals("auto-pass12", pref.getString("remember_password"), "kept encrypted");

			// the next start signs in with the remembered password, without the dialog
			IAccount acc = Ui.<IAccount>startStep("doLoginWithDialog").get(30, TimeUnit.SECONDS);
			assertEquals("uiauto", acc.getName());
			CollaberPlugin.getCollaber().logoff(acc);
		} finally {
			// Resetting and saving the preferences keeps later login tests from signing in without
			// the dialog.
			pref.setToDefault("auto_login");
			pref.setToDefault("remember_password");
			CollaberUIPlugin.getDefault().savePluginPreferences();
			Ui.closeShells(TITLE);
		}
	}
}
