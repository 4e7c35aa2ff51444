package com.norbero.collaber.ui.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.shell.Main;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.tests.Pad;
import com.norbero.collaber.ui.tests.Ui;

/** collaber:// links: Copy as Link on a space, the link followed in a message, and the shell's -l. */
@Tag("osgi")
class LinkTest {

	static ISpace space(String name) throws Exception {
		IAccount acc = Ui.launchPad();
		return acc.getDefaultIdentity().createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				name, "for links");
	}

	/** The window the space was opened in (its page's input), or null. */
	static IWorkbenchWindow windowOf(ISpace space) {
		// Compares the page input by identity, so it must be the same ISpace object the test
		// created.
		return Ui.sync(() -> Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows())
				.filter(w -> w.getActivePage() != null && w.getActivePage().getInput() == space).findFirst().orElse(null));
	}

	/** Closes the space's window, confirming as its start page asks. */
	static void close(IWorkbenchWindow window) throws InterruptedException {
		// Closing asks for confirmation in a dialog that would block a sync call, so the close is
		// started asynchronously and the dialog is answered separately.
		Ui.async(() -> window.close());
		Shell confirm = Ui.waitForShell("Confirm Close");
		Ui.sync(() -> Ui.click(confirm, "OK"));
		// Waits until the window has no shell, which marks it as closed.
		Ui.waitUntil(() -> Ui.sync(() -> window.getShell() == null));
	}

	@Test
	void copyAsLinkPutsTheSpaceLinkOnTheClipboardAndTheLinkOpensIt() throws Exception {
		ISpace space = space("Linked Space");
		String html = Ui.sync(() -> {
			IWorkbenchPart view = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
					.findView(CollaberUI.ID_SPACE_VIEW);
			assertTrue(new LinkPropertyTester().test(space, "canLink", new Object[0], null), "Copy as Link not enabled");
			CopyAsLinkAction action = new CopyAsLinkAction(); // as the space view's context menu runs it
			action.setActivePart(null, view);
			action.selectionChanged(null, new StructuredSelection(space));
			action.run(null);
			// A Clipboard holds native resources, so it is disposed in finally even if reading
			// fails.
			Clipboard clip = new Clipboard(Ui.display());
			try {
				return (String) clip.getContents(TextTransfer.getInstance());
			} finally {
				clip.dispose();
			}
		});
		String link = "collaber://SPACES/" + space.getID();
		// The clipboard text is an anchor with a single-quoted href and the space name as its
		// text.
		assertEquals("<a href='" + link + "'>Linked Space</a>", html);
		Pad.clickLink(link);
		Ui.waitUntil(() -> windowOf(space) != null);
		close(windowOf(space));
	}

	@Test
	void shellLinkOpensTheSpaceInTheRunningProgram() throws Exception {
		ISpace space = space("Shell Linked Space");
		Main.main(new String[] { "-l", "collaber://SPACES/" + space.getID() });
		Ui.waitUntil(() -> windowOf(space) != null);
		close(windowOf(space));
	}
}
