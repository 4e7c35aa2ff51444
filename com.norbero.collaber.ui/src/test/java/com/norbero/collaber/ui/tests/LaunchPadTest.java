/*
 * Signs in through Ui.launchPad and checks the first workbench window's page: its perspective id,
 * and that the status, contacts and space views are found there. It then checks the lines that Ui
 * recorded in spacesAtSignIn, which must include the account's space as a child line.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.ui.internal.CollaberUI;

@Tag("osgi")
class LaunchPadTest {

	@Test
	void signInOpensLaunchPadWithItsViews() throws Exception {
		IAccount acc = Ui.launchPad();
		assertEquals(Ui.USER, acc.getName());
		// The page and view look-ups run inside Ui.sync, since workbench pages are used from the
		// UI thread; the assertions inside throw out through that call.
		Ui.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			assertEquals("com.norbero.collaber.ui.launchpadPerspective", page.getPerspective().getId());
			for (String id : new String[] { CollaberUI.ID_STATUS_VIEW, CollaberUI.ID_CONTACTS, CollaberUI.ID_SPACE_VIEW }) {
				assertNotNull(page.findView(id), id);
			}
			return null;
		});
		// the account's space under its group, without typing into the search field
		assertTrue(Ui.spacesAtSignIn.stream().anyMatch(l -> l.startsWith("  " + Ui.SPACE)), Ui.spacesAtSignIn::toString);
	}
}
