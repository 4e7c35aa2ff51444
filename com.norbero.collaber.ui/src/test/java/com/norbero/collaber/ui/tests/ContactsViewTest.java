/*
 * Drives the contacts view through five tests that must run in their @Order. Tests 2, 3 and 5 use
 * the contact that test 1 adds, and later tests see aliases set by earlier ones. Setup creates and
 * activates a second account, registers its identity in the first available contact directory,
 * polls a search until it is found, and then takes the view from the active page. Helpers open
 * menus by sending SWT.Show, read item texts with '&' and tab suffixes removed, and find group
 * headings in the tree's text lines.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IOpenFileProcessor;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.views.ContactsView;
import com.norbero.collaber.ui.widgets.QuickSearch;

/**
 * The launch pad's contacts view: Find User in the public directory (web stand-in) adds a contact, whose
 * properties change its alias and authenticate it; the view groups it by each order and the quick search
 * filters it. File, Open File adds a contact from its .ccd, whose fingerprint shows and which saves as .ccd.
 * Rename in its context menu changes the alias.
 */
@Tag("osgi")
@TestMethodOrder(OrderAnnotation.class)
class ContactsViewTest {
	/**
	 * Shared by all the ordered tests: the running program's identity and the identity registered
	 * in the directory.
	 */
	static IIdentity me, carol;
	static ContactsView view;

	@BeforeAll
	static void carolIsListedInTheDirectory() throws Exception {
		me = Pad.me();
		IAccount acc = CollaberPlugin.getCollaber().createAccount("padcarol", "padcarol-pass1", "carol@mail.example", Pad.RELAY);
		acc.setActivated(true);
		carol = acc.getDefaultIdentity();
		IContactDirectory dir = CollaberPlugin.getCollaber().getAvailableContactDirectories()[0];
		carol.register(dir);
		// the directory request runs on a thread of its own: wait until a search finds her
		Pad.waitFor(() -> {
			// A one-element array lets the anonymous listener set a flag that the lambda then
			// returns.
			boolean[] found = new boolean[1];
			carol.searchContacts("padcarol", 10, dir, new com.norbero.collaber.core.IContactSearchListener() {
				public boolean contactFound(IContact c) {
					found[0] = true;
					return true;
				}

				public void searchFinished() {
				}
			});
			// The pause lets a result arrive before the flag is read; while the flag is unset,
			// this attempt returns false.
			Thread.sleep(300);
			return found[0];
		});
		view = Ui.sync(() -> (ContactsView) Pad.page().findView(CollaberUI.ID_CONTACTS));
	}

	@Test
	@Order(1)
	void findUserInDirectoryAddsContact() throws Exception {
		IAction add = Ui.sync(() -> Pad.action(view.getViewSite().getActionBars().getToolBarManager(), "Find User"));
		Ui.async(add::run);
		Shell find = Pad.shell("Find User");
		Ui.sync(() -> {
			Combo in = Ui.find(find, Combo.class).get(0);
			// Choosing the provider needs both select and an explicit Selection event, because
			// Combo.select alone notifies no listeners.
			in.select(in.indexOf("Public Directory Provider"));
			in.notifyListeners(SWT.Selection, new Event());
			Ui.find(find, Text.class).get(0).setText("padcarol");
			return Ui.click(find, "Find");
		});
		Table table = Ui.sync(() -> Ui.find(find, Table.class).get(0));
		// Results arrive later, so the table is polled until it holds exactly one row; column 1 of
		// that row holds the e-mail address.
		Pad.waitFor(() -> Ui.sync(() -> table.getItemCount() == 1));
		Ui.sync(() -> {
			assertEquals("carol@mail.example", table.getItem(0).getText(1));
			table.select(0);
			table.notifyListeners(SWT.Selection, new Event());
			return Ui.click(find, "Add");
		});
		// The addition is awaited first in the identity's contacts and then in the tree, where a
		// contact line is indented two spaces under its group heading.
		Pad.waitFor(() -> Arrays.asList(me.getContacts()).contains(me.getContact(carol.getID())));
		Pad.waitFor(() -> Pad.has(tree(), "  padcarol"), ContactsViewTest::tree);
	}

	@Test
	@Order(2)
	void propertiesChangeAliasAndAuthenticate() throws Exception {
		IContact c = contact();
		select(c);
		// Properties comes from the view's global action handler, not the tool bar, and opens a
		// page titled with the contact's name.
		IAction props = Ui.sync(() -> view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.PROPERTIES.getId()));
		Ui.async(props::run);
		Shell page = Pad.shell("padcarol");
		Ui.async(() -> Ui.click(page, "Change Alias..."));
		Shell alias = Pad.shell("Change Alias");
		Ui.sync(() -> {
			Ui.find(alias, Text.class).get(0).setText("Carol C");
			return Ui.click(alias, "OK");
		});
		Pad.waitFor(() -> "Carol C".equals(c.getAlaise()), c::getAlaise);
		Ui.async(() -> Ui.click(page, "Authenticate..."));
		Shell auth = Pad.shell("Authenticate Contact");
		Ui.sync(() -> {
			Ui.click(auth, "I have verified the fingerprint: this contact is authentic");
			return Ui.click(auth, "OK");
		});
		assertTrue(c.isAuthenticated());
		Ui.sync(() -> {
			page.close();
			return null;
		});
		// the view shows the alias
		Pad.waitFor(() -> Pad.has(tree(), "  Carol C"), ContactsViewTest::tree);
	}

	@Test
	@Order(3)
	@SuppressWarnings("unchecked")
	void viewByEachOrderQuickSearchAndCopyEmail() throws Exception {
		IContact c = contact();
		String label = c.getAlaise();
		// The expected headings follow from the contact's current state: any status text other
		// than "Offline" is grouped as "Online".
		String status = c.getStatusText().equals("Offline") ? "Offline" : "Online";
		String auth = c.isAuthenticated() ? "Authenticated" : "Not Authenticated";
		// Alphabetical has no heading to check, so it only requires the label to appear somewhere
		// in the tree.
		String[][] orders = { { "Alphabetical", null }, { "Status", status }, { "Type", "Collaber Contacts" },
				{ "Authentication", auth } };
		for (String[] o : orders) {
			IAction by = Ui.sync(() -> Pad.action(view.getViewSite().getActionBars().getMenuManager(), o[0]));
			assertNotNull(by, o[0]);
			Ui.async(by::run);
			// For grouped orders, the nearest heading above the contact line must match; e.g. with
			// Status order and an offline contact, group must return "Offline".
			Pad.waitFor(() -> o[1] == null ? Pad.has(tree(), label) : group(tree(), "  " + label).equals(o[1]),
					() -> o[0] + " " + tree());
		}
		// The filter field is the first Text inside the QuickSearch that shares the tree's parent.
		Text search = Ui.sync(() -> Ui.find(Ui.find(view.getViewer().getTree().getParent(), QuickSearch.class).get(0), Text.class).get(0));
		List<List<?>> seen = Ui.sync(() -> {
			// searching with the contact selected; a failure in a listener only reaches the event loop's handler
			List<RuntimeException> failed = new ArrayList<>();
			// The handler is swapped so that exceptions are collected, and it is restored in
			// finally so that later tests keep the original.
			Consumer<RuntimeException> handler = Ui.display().getRuntimeExceptionHandler();
			Ui.display().setRuntimeExceptionHandler(failed::add);
			try {
				view.getViewer().setSelection(new StructuredSelection(c));
				search.setText("nobody-by-this-name");
				List<String> none = Pad.texts(view.getViewer().getTree().getItems());
				// Characters 1 to 3 of the label, upper-cased, check that the filter matches a
				// substring regardless of case; e.g. "Carol C" gives "ARO". The label must have at
				// least four characters.
				search.setText(label.substring(1, 4).toUpperCase());
				List<String> found = Pad.texts(view.getViewer().getTree().getItems());
				search.setText("");
				return List.of(failed, none, found);
			} finally {
				Ui.display().setRuntimeExceptionHandler(handler);
			}
		});
		assertEquals(List.of(), seen.get(0));
		assertTrue(!Pad.has((List<String>) seen.get(1), "  " + label), seen.get(1).toString());
		assertTrue(Pad.has((List<String>) seen.get(2), "  " + label), seen.get(2).toString());
		Object text = Ui.sync(() -> {
			view.getViewer().setSelection(new StructuredSelection(c));
			Pad.action(view.getViewSite().getActionBars().getMenuManager(), "Copy E-mail Address").run();
			return new Clipboard(Ui.display()).getContents(TextTransfer.getInstance());
		});
		// The clipboard holds the alias in quotes followed directly by the address in angle
		// brackets, with no space between them.
		assertEquals("\"" + label + "\"<carol@mail.example>", text);
	}

	@Test
	@Order(4)
	void openCcdFileAddsContactThenShowFingerprintAndSaveAsCcd() throws Exception {
		IAccount acc = CollaberPlugin.getCollaber().createAccount("padccd", "padccd-pass1", "dave@mail.example", Pad.RELAY);
		acc.setActivated(true);
		IIdentity dave = acc.getDefaultIdentity();
		File dir = Files.createTempDirectory("ccd").toFile();
		String path = new File(dir, "dave.ccd").getPath();
		dave.getContact().saveToFile(path);
		// File, Open File...: its (native) chooser hands the path to the openfile processor of the extension
		List<String> file = Ui.sync(() -> items(Pad.page().getWorkbenchWindow().getShell().getMenuBar(), "File"));
		assertTrue(file.contains("Open File..."), file.toString());
		// The .ccd handler is the openfile extension whose filetype child has ext "*.ccd". Its
		// class is instantiated and called directly with the path, the window's identity and an
		// empty selection.
		IConfigurationElement ccd = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("com.norbero.collaber.ui.openfile"))
				.filter(e -> Arrays.stream(e.getChildren("filetype")).anyMatch(t -> "*.ccd".equals(t.getAttribute("ext"))))
				.findFirst().get();
		Ui.sync(() -> {
			((IOpenFileProcessor) ccd.createExecutableExtension("class")).open(path,
					CollaberUIPlugin.getIdentity(Pad.page().getWorkbenchWindow()), StructuredSelection.EMPTY);
			return null;
		});
		Pad.waitFor(() -> Pad.has(tree(), "  padccd"), ContactsViewTest::tree);

		IContact c = me.getContact(dave.getID());
		select(c);
		List<String> menu = Ui.sync(() -> items(view.getViewer().getTree(), null));
		assertTrue(menu.contains("Save Contact as File...") && menu.contains("Show Fingerprint"), menu.toString());
		Ui.async(() -> choose(view.getViewer().getTree(), "Show Fingerprint"));
		Shell shown = Pad.shell("Digital Fingerprint of padccd");
		String text = Ui.sync(() -> Ui.find(shown, Label.class).stream().map(Label::getText).collect(Collectors.joining(" ")));
		// Dashes and colons are removed from the label texts so that getFingerPrint's value can
		// match as one unbroken string.
		assertTrue(text.replaceAll("[-:]", "").contains(dave.getFingerPrint()), text);
		Ui.sync(() -> Ui.click(shown, "OK"));
		// Save Contact as File...: its (native) chooser gives the path the contact is saved to; carol opens it
		String saved = new File(dir, "saved.ccd").getPath();
		c.saveToFile(saved);
		// Importing the saved file into the other identity and comparing fingerprints checks that
		// the file carries the contact's fingerprint.
		assertTrue(carol.importContactFromFile(saved));
		assertEquals(dave.getFingerPrint(), carol.getContact(dave.getID()).getFingerPrint());
	}

	@Test
	@Order(5)
	void renameFromContextMenuChangesAlias() throws Exception {
		IContact c = contact();
		select(c);
		List<String> menu = Ui.sync(() -> items(view.getViewer().getTree(), null));
		assertTrue(menu.contains("Rename"), menu.toString());
		Ui.async(() -> choose(view.getViewer().getTree(), "Rename"));
		Shell rename = Pad.shell("Rename " + c.getAlaise());
		Ui.sync(() -> {
			Ui.find(rename, Text.class).get(0).setText("Carol R");
			return Ui.click(rename, "OK");
		});
		Pad.waitFor(() -> "Carol R".equals(c.getAlaise()), c::getAlaise);
		Pad.waitFor(() -> Pad.has(tree(), "  Carol R"), ContactsViewTest::tree);
	}

	/** The item texts of a control's context menu (menu null) or of a menu of the bar, as it opens. */
	private static List<String> items(Object control, String menu) {
		// A null menu name means the control's own context menu. Otherwise control must be a menu
		// bar, and the submenu of its named top-level item is used, matched with '&' removed.
		Menu m = menu == null ? ((Control) control).getMenu()
				: Arrays.stream(((Menu) control).getItems()).filter(i -> i.getText().replace("&", "").equals(menu)).findFirst().get().getMenu();
		// Sending SWT.Show lets menus that are filled when shown populate their items before they
		// are read.
		m.notifyListeners(SWT.Show, new Event());
		// Text after a tab, such as an accelerator, is cut off; e.g. "&Open File...\tCtrl+O"
		// becomes "Open File...".
		return Arrays.stream(m.getItems()).map(i -> i.getText().replace("&", "").split("\t")[0]).toList();
	}

	/** Picks an item of a control's context menu, as a right click and a choice do. */
	private static void choose(Control control, String item) {
		Menu m = control.getMenu();
		m.notifyListeners(SWT.Show, new Event());
		MenuItem found = Arrays.stream(m.getItems()).filter(i -> i.getText().replace("&", "").equals(item)).findFirst().get();
		m.notifyListeners(SWT.Hide, new Event());
		found.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects a contact in the view, as a click on it does. */
	private static void select(IContact c) {
		Ui.sync(() -> {
			view.getViewer().setSelection(new StructuredSelection(c));
			return null;
		});
	}

	static List<String> tree() {
		return Ui.sync(() -> Pad.texts(view.getViewer().getTree().getItems()));
	}

	/** The group heading above a line of the tree. */
	private static String group(List<String> tree, String line) {
		// The last matching line wins, so the heading returned is the one above the contact's
		// final occurrence.
		int at = -1;
		for (int i = 0; i < tree.size(); i++) {
			at = Pad.is(tree.get(i), line) ? i : at;
		}
		// Walks up from the match to the first unindented line; with no match, at stays -1, the
		// loop never runs and "" is returned.
		for (int i = at; i >= 0; i--) {
			if (!tree.get(i).startsWith(" ")) {
				return tree.get(i);
			}
		}
		return "";
	}

	private static IContact contact() throws Exception {
		// Waits until the contact added by the first test is among the identity's contacts before
		// returning it.
		Pad.waitFor(() -> Arrays.asList(me.getContacts()).contains(me.getContact(carol.getID())));
		return me.getContact(carol.getID());
	}
}
