/*
 * Drives two start steps of CollaberApplication through Ui.startStep, which runs a private step on
 * the UI thread and hands back a future, so the test thread stays free to answer the step's modal
 * wizards. The first test creates an account in the new-account wizard, then cancels the relay's
 * activation wizard and expects the step to yield false. The second makes an account on a relay
 * with no activation wizard and expects true at once. Both then clear the default identity's relay
 * status monitor.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;

/** The program's start without an account: the new-account wizard, then the relay's activation wizard. */
@Tag("osgi")
class StartTest {

	@Test
	void firstRunCreatesAccountThenCancelledActivationEndsTheStart() throws Exception {
		// The step blocks in a modal wizard, so this future completes only after Finish is pressed
		// below.
		CompletableFuture<IAccount> created = Ui.startStep("createAccountWithWizard");
		try {
			Shell wizard = Ui.waitForShell("New Collaber Account");
			Ui.sync(() -> Ui.click(wizard, "Create a new account") && Ui.click(wizard, "Next >"));
			Ui.sync(() -> {
				// Ui.fields leaves out hidden and read-only fields, so these indexes count only
				// the page on screen.
				List<Text> fields = Ui.fields(wizard); // name, password, confirmation, e-mail
				fields.get(0).setText("uifirstrun");
				fields.get(1).setText("firstrun-pass1");
				fields.get(2).setText("firstrun-pass1");
				fields.get(3).setText("uifirstrun@mail.example");
				return Ui.click(wizard, "Finish");
			});
			IAccount acc = created.get(30, TimeUnit.SECONDS);
			assertEquals("uifirstrun", acc.getName());
			assertEquals("relay.relay-vendor.example", acc.getDefaultIdentity().getRelays()[0]);
			assertFalse(acc.isActivated());

			// the relay's activation wizard (its licence server refuses every key: relay's ActivationTest)
			CompletableFuture<Boolean> activated = Ui.startStep("checkAndActivateAccount", acc);
			Shell activation = Ui.waitForShell("Account Activation");
			Ui.sync(() -> Ui.click(activation, "Cancel"));
			// Waiting on the future only after Cancel matters: the step returns only once the
			// dialog closes.
			assertFalse(activated.get(30, TimeUnit.SECONDS), "cancelled activation ends the start");
			assertFalse(acc.isActivated());
			acc.getDefaultIdentity().setRelayStatusMonitor(null);
		} finally {
			// Runs even when an assertion fails, so no modal wizard stays open on the display the
			// later tests share.
			Ui.closeShells("Account Activation");
			Ui.closeShells("New Collaber Account");
		}
	}

	@Test
	void relayWithoutActivationWizardNeedsNoActivation() throws Exception {
		IAccount acc = CollaberPlugin.getCollaber().createAccount("uinorelay", "norelay-pass1", "uinorelay@mail.example",
				"relay.none.example");
		// No shell is answered here, so the step must finish by itself within the 30 seconds.
		assertTrue((Boolean) Ui.startStep("checkAndActivateAccount", acc).get(30, TimeUnit.SECONDS));
		assertTrue(acc.isActivated());
		acc.getDefaultIdentity().setRelayStatusMonitor(null);
		CollaberPlugin.getCollaber().logoff(acc);
	}
}
