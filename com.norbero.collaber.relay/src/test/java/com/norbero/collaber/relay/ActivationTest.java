/*
 * Drives the relay activation wizard through its UI: types a key, presses Activate, waits for the
 * refusal dialog, dismisses it and checks that Finish stays disabled.
 */
package com.norbero.collaber.relay;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.internal.ActivationWizardManager;
import com.norbero.collaber.ui.tests.Ui;

/** The relay's activation wizard asks the vendor's licence server (the web stand-in), which refuses every key. */
@Tag("osgi")
class ActivationTest {

	@Test
	void activationKeyIsRefusedWithTheInvalidKeyMessage() throws Exception {
		Ui.launchPad();
		AtomicReference<WizardDialog> dialog = new AtomicReference<>();
		Ui.sync(() -> { // as CollaberApplication opens it for a relay account not yet activated
			dialog.set(new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
					ActivationWizardManager.getInstance().getWiardForRelay("relay.relay-vendor.example")));
			// Without this, open would block the UI thread until the wizard closed, and sync would
			// never return.
			dialog.get().setBlockOnOpen(false);
			return dialog.get().open();
		});
		Shell wizard = dialog.get().getShell();
		Ui.sync(() -> {
			// The first editable text field is taken as the key field; read-only fields on the
			// page are skipped.
			Text key = Ui.find(wizard, Text.class).stream().filter(Text::getEditable).findFirst().get();
			key.setText("abcd-efgh-ijkl-mnop");
			return Ui.click(wizard, "Activate");
		});
		AtomicReference<Shell> error = new AtomicReference<>();
		// Polls every shell for a visible one, other than the wizard, whose label carries the
		// invalid-key text; that shell is remembered so its OK can be pressed.
		Ui.waitUntil(() -> Ui.sync(() -> {
			for (Shell s : Ui.display().getShells()) {
				if (s != wizard && !s.isDisposed() && s.isVisible() && Ui.find(s, Label.class).stream().anyMatch(
						l -> l.getText().equals("The activation key is not valid. Please check the key and try again."))) {
					error.set(s);
				}
			}
			return error.get() != null;
		}));
		Ui.sync(() -> Ui.click(error.get(), "OK"));
		Ui.sync(() -> {
			// Button labels may contain & mnemonic markers, so they are stripped before comparing.
			Button finish = Ui.find(wizard, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Finish"))
					.findFirst().get();
			assertFalse(finish.isEnabled(), "a refused key completes the activation");
			return dialog.get().close();
		});
	}
}
