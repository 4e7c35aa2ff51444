/*
 * Tests the import wizard through its UI. One test exports a new account to a temporary folder,
 * deletes it, imports the file with its password and checks the default identity's ID. The other
 * checks a contacts wizard: a cancelled browse leaves Next disabled, and a typed CSV path enables
 * it and fills the next page's table. Both reach their wizard through importWizard, which expands
 * each tree level with item before picking.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;

/** File, Import, Collaber: an exported account file comes back as the account it was; Outlook contacts are read. */
@Tag("osgi")
class ImportAccountTest {

	/** The tree item with this text among these, its children made as an expand does. */
	private static TreeItem item(Tree tree, TreeItem[] items, String text) {
		TreeItem found = Arrays.stream(items).filter(i -> i.getText().equals(text)).findFirst().orElseThrow(
				() -> new AssertionError("no " + text + " in " + Arrays.toString(Arrays.stream(items).map(TreeItem::getText).toArray())));
		// A programmatic setExpanded sends no Expand event, so the event is sent by hand first;
		// tree listeners that create children on expand run before the children are read.
		Event e = new Event();
		e.item = found;
		tree.notifyListeners(SWT.Expand, e);
		found.setExpanded(true);
		return found;
	}

	/** File, Import..., then the Collaber wizard with this name chosen and Next pressed. */
	private static Shell importWizard(String name) throws Exception {
		IAction open = Pad.menuAction("Import...");
		Ui.async(open::run);
		Shell wizard = Ui.waitForShell("Import");
		Ui.sync(() -> {
			Tree tree = Ui.find(wizard, Tree.class).get(0);
			// Two levels: the Collaber category is expanded first, then the named wizard is picked
			// among its children.
			TreeItem chosen = item(tree, item(tree, tree.getItems(), "Collaber").getItems(), name);
			tree.setSelection(chosen);
			// setSelection alone fires no Selection event, so the wizard would not see the pick;
			// the event is sent to the tree with the chosen item.
			Event e = new Event();
			e.item = chosen;
			tree.notifyListeners(SWT.Selection, e);
			return Ui.click(wizard, "Next >");
		});
		return wizard;
	}

	private static Button next(Shell wizard) {
		// Button texts can carry an & mnemonic marker, which is stripped before the comparison.
		return Ui.find(wizard, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Next >")).findFirst()
				.orElseThrow();
	}

	@Test
	void importWizardBringsBackAnExportedAccount() throws Exception {
		Pad.me();
		ICollaber collaber = CollaberPlugin.getCollaber();
		IAccount acc = collaber.createAccount("uiimported", "uiimported-pass1", "uiimported@mail.example", Pad.RELAY);
		String id = acc.getDefaultIdentity().getID();
		File dir = Files.createTempDirectory("account").toFile();
		acc.exportToFile(dir.getPath(), true);
		// Deleting the account means the one found after Finish can only have come from the
		// exported file.
		collaber.deleteAccount(acc);

		Shell wizard = importWizard("Account");
		Ui.sync(() -> {
			List<Text> fields = Ui.fields(wizard); // file, password
			fields.get(0).setText(new File(dir, "uiimported.acc").getPath());
			fields.get(1).setText("uiimported-pass1");
			return Ui.click(wizard, "Finish");
		});
		Pad.waitFor(() -> Ui.sync(wizard::isDisposed));
		IAccount imported = Arrays.stream(collaber.getAccounts()).filter(a -> a.getName().equals("uiimported")).findFirst()
				.orElseThrow(() -> new AssertionError("account not imported"));
		// An equal identity ID shows the import restored the exported identity rather than
		// creating a new one.
		assertEquals(id, imported.getDefaultIdentity().getID());
		collaber.logoff(imported);
	}

	@Test
	void outlookContactsWizardReadsATypedPathButNotACancelledBrowse() throws Exception {
		Pad.me();
		Path csv = Files.writeString(Files.createTempDirectory("outlook").resolve("outlook.csv"),
				"Full Name,E-mail,\nAda Lovelace,ada@mail.example,\n");
		Shell wizard = importWizard("Outlook Contacts");
		InviteTest.openFileDialog(wizard, "Browse...");
		InviteTest.type("\u001b", 0); // the file dialog is cancelled: the page has no file yet
		Ui.waitUntil(() -> !InviteTest.inFileDialog());
		assertEquals("", Ui.sync(() -> Ui.fields(wizard).get(0).getText()));
		assertFalse(Ui.sync(() -> next(wizard).isEnabled()));
		Ui.sync(() -> {
			Ui.fields(wizard).get(0).setText(csv.toString());
			// Typing a path alone is enough to enable Next.
			assertTrue(next(wizard).isEnabled());
			return Ui.click(wizard, "Next >");
		});
		// The first cell holds the Full Name of the CSV's one data row.
		assertEquals("Ada Lovelace", Ui.sync(() -> Ui.find(wizard, Table.class).get(0).getItem(0).getText(0)));
		Ui.sync(() -> Ui.click(wizard, "Cancel"));
	}
}
