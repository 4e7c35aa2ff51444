/*
 * Exercises the address book on a started platform through its editor, its UI adapter and the tool
 * model. Each test names its own space and tool. Widget work runs inside Ui.sync, because SWT
 * widgets may only be used on the display thread. The assertions then read the tool's model.
 * Checks made on the result of ToolTests.reloaded concern the tool as read back, so they show what
 * was stored and not only what is in memory.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import static com.norbero.collaber.workspace.addressbook.ui.AddressBookUi.*;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.close;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.open;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.reloaded;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.highlight.LinkResolver;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** The address book's jobs from the program's start, in its editor and through the calls its actions make. */
@Tag("osgi")
class AddressBookTest {

	/**
	 * Lists the first names (property 0) of the rows the table shows. They are sorted so the
	 * checks do not depend on the viewer's order. The work is wrapped in Ui.sync because it reads
	 * SWT table items.
	 */
	static List<String> shown(AddressBookToolEditor editor) {
		return Ui.sync(() -> Arrays.stream(((TableViewer) editor.getSelectionProvider()).getTable().getItems())
				.map(i -> ((IAddress) i.getData()).getProperty(0)).sorted().toList());
	}

	@Test
	void addressWithPhotoAddedEditedKeptAndDeleted() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IAddressBookTool tool = newTool(id, "Address space", "Contacts");
		AddressBookToolEditor editor = open(tool);
		File photo = photo();
		Ui.sync(() -> {
			// Add Address puts a blank form in the editor, and type() then fills its private Text
			// fields, found by name.
			editor.getAction("Add Address").run();
			type(editor, "firstNameT", "Ada");
			type(editor, "lastNameT", "Lovelace");
			type(editor, "bCompany", "Analytical Engines");
			type(editor, "bEmail", "ada@engines.example");
			set(editor, "photoFile", photo); // what Choose... sets from its file dialog
			// Save and Close is looked up among the widgets of the editor's total field and
			// pressed in the same sync block as the typing.
			return Ui.click(field(editor, "total"), "Save and Close");
		});
		assertEquals(1, tool.getAddresses().length);
		IAddress ada = tool.getAddresses()[0];
		// The editor joins first name, two spaces and last name into the full name, so the two
		// typed names come back with a two-space gap.
		assertEquals("Ada  Lovelace", ada.getProperty(2));
		// Index 13 is the email of the business block 7-16.
		assertEquals("ada@engines.example", ada.getProperty(13));
		// The stored attachment must hold exactly the chosen file's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), ada.getPhoto().getStream().readAllBytes());

		select(editor, ada);
		Ui.sync(() -> {
			editor.getAction("Edit Address").run();
			// Edit Address loads the selected address into the form, so the saved last name is
			// already there.
			assertEquals("Lovelace", ToolTests.<org.eclipse.swt.widgets.Text>field(editor, "lastNameT").getText());
			type(editor, "bJobTitle", "Programmer");
			return Ui.click(field(editor, "total"), "Save and Close");
		});
		// Index 6 is the job title. The edit changes the existing address, so the count stays at
		// one.
		assertEquals("Programmer", ada.getProperty(6));
		assertEquals(1, tool.getAddresses().length);
		assertTrue(adapter(ada).canRename(ada)); // Rename changes the full name shown
		// Rename writes the new text into the full name, property 2, as the check after the reload
		// shows.
		adapter(ada).setName(ada, "Augusta Ada King");
		ToolTests.restoredByFactory(tool, editor); // after a restart the editor comes back through its element factory
		close(editor);

		// From here on, checks run on a reloaded tool, so the rename, the edit and the photo must
		// all have been stored.
		IAddressBookTool kept = reloaded(tool);
		IAddress got = kept.getAddress(ada.getID());
		assertEquals("Programmer", got.getProperty(6));
		assertEquals("Analytical Engines", got.getProperty(5));
		assertEquals("Augusta Ada King", got.getProperty(2));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), got.getPhoto().getStream().readAllBytes());
		// Delete: the action asks to confirm, then deletes through the address's adapter
		assertTrue(adapter(got).canDelete(got));
		// Calling the adapter directly skips the action's confirmation step. A further reload
		// shows that the deletion was stored.
		adapter(got).delete(null, got);
		assertEquals(0, reloaded(kept).getAddresses().length);
	}

	@Test
	void searchInAllFieldsAndInOneFieldKeepsTheSelectionAndShowsDetails() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IAddressBookTool tool = newTool(id, "Search space", "Contacts");
		IAddress ada = address(tool, "Ada", "Lovelace", "Analytical Engines", "Programmer");
		IAddress grace = address(tool, "Grace", "Hopper", "Navy", "Engineer");
		address(tool, "Alan", "Turing", "Bletchley", "Cryptanalyst");
		AddressBookToolEditor editor = open(tool);
		// Another address is selected before filtering, to show that the filter keeps that
		// selection.
		select(editor, grace);
		// The details pane shows the selected address's job title.
		assertTrue(Ui.sync(() -> details(editor)).contains("Engineer"));
		Combo in = field(editor, "searchField");
		Ui.sync(() -> {
			// In all fields the filter ignores case: "ENGINE" hits one company and one job title,
			// so two rows remain and the third is filtered out.
			search(editor, "ENGINE");
			assertEquals(List.of("Ada", "Grace"), shown(editor));
			// The selection made before filtering survives, since its row still matches.
			assertEquals(grace, ((IStructuredSelection) editor.getSelectionProvider().getSelection()).getFirstElement());
			for (String[] field : new String[][] { { "Company", "Ada" }, { "Job Title", "Grace" } }) {
				// With the search field limited to Company only the company match remains, and
				// with Job Title only the job-title match.
				in.select(in.indexOf(field[0]));
				// Combo.select sends no Selection event, so one is sent by hand to make the editor
				// apply the chosen field.
				in.notifyListeners(SWT.Selection, new Event());
				assertEquals(List.of(field[1]), shown(editor), field[0]);
			}
			// An empty filter brings all three rows back.
			search(editor, "");
			assertEquals(List.of("Ada", "Alan", "Grace"), shown(editor));
			return null;
		});
		select(editor, ada);
		assertTrue(Ui.sync(() -> details(editor)).contains("Analytical Engines"));
		close(editor);
	}

	@Test
	void collaberLinkToAnAddressHighlightsIt() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IAddressBookTool tool = newTool(id, "Link space", "Contacts");
		address(tool, "Ada", "Lovelace", "Analytical Engines", "Programmer");
		IAddress grace = address(tool, "Grace", "Hopper", "Navy", "Engineer");
		AddressBookToolEditor editor = open(tool);
		// A different address is selected first, so the check below proves the link moved the
		// selection.
		select(editor, tool.getAddresses()[0]);
		String link = adapter(grace).getLink(grace);
		// The link path names the space, the tool and the address by their IDs.
		assertEquals("collaber://SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID() + "/ADDRESS/"
				+ grace.getID(), link);
		assertEquals(grace, new LinkResolver().resolve(link)); // a click on the link in a message
		// the tool's editor that the link brought forward (in the launch pad or in the space's window) shows it
		assertTrue(Ui.sync(() -> Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows())
				.flatMap(w -> Arrays.stream(w.getActivePage().getEditorReferences()))
				.map(r -> r.getEditor(false)).filter(e -> e instanceof AddressBookToolEditor)
				.anyMatch(e -> grace.equals(((IStructuredSelection) e.getSite().getSelectionProvider().getSelection())
						.getFirstElement()))));
		close(editor);
	}

	@Test
	void addressCopiedAndPastedIntoAnotherAddressBook() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IAddressBookTool from = newTool(id, "Copy space", "Contacts");
		IAddress ada = address(from, "Ada", "Lovelace", "Analytical Engines", "Programmer");
		ada.setPhoto(photo());
		// The target book is a second tool made from the same template in the same space.
		IAddressBookTool to = (IAddressBookTool) from.getSpace().createTool(from.getToolTemplate(), "Customers");
		AddressBookToolEditor source = open(from);
		select(source, ada);
		Ui.sync(() -> {
			source.getAction(org.eclipse.ui.actions.ActionFactory.COPY.getId()).run();
			return null;
		});
		AddressBookToolEditor target = open(to);
		Ui.sync(() -> {
			// Paste runs with nothing selected in the target.
			target.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
			target.getAction(org.eclipse.ui.actions.ActionFactory.PASTE.getId()).run();
			return null;
		});
		assertEquals(1, to.getAddresses().length);
		IAddress copy = to.getAddresses()[0];
		// The pasted address is a new one with its own ID, holding the same fields and the same
		// photo bytes.
		assertNotEquals(ada.getID(), copy.getID());
		assertEquals("Ada  Lovelace", copy.getProperty(2));
		assertEquals("Programmer", copy.getProperty(6));
		assertArrayEquals(ada.getPhoto().getStream().readAllBytes(), copy.getPhoto().getStream().readAllBytes());
		// The source still has its address, so copy and paste does not move it.
		assertEquals(1, from.getAddresses().length);
		close(source);
		close(target);
	}

	@Test
	void addressesImportedFromAVCardFile() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IAddressBookTool tool = newTool(id, "Import space", "Contacts");
		// the Import action's file dialog offers the formats contributed to AddressEntry
		assertTrue(Arrays.stream(Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.norbero.collaber.workspace.addressbook.AddressEntry"))
				.anyMatch(e -> "vcf".equals(e.getAttribute("extension"))));
		File vcf = File.createTempFile("contacts", ".vcf");
		// Two cards are joined by CRLF, the vCard line ending. The second card has only a name, so
		// sparse cards must import too.
		Files.writeString(vcf.toPath(), String.join("\r\n", "BEGIN:VCARD", "VERSION:3.0", "N:Lovelace;Ada;;;",
				"FN:Ada Lovelace", "ORG:Analytical Engines", "TITLE:Programmer",
				"EMAIL;TYPE=WORK:ada@engines.example", "TEL;TYPE=CELL:+44 20 7946 0000",
				"ADR;TYPE=HOME:;;12 St James's Square;London;;SW1Y 4JH;England", "END:VCARD", "BEGIN:VCARD",
				"VERSION:3.0", "N:Hopper;Grace;;;", "FN:Grace Hopper", "END:VCARD", ""));
		tool.importAddressFromFile(vcf.getPath()); // what the action does with the chosen file
		// Reading a reloaded tool shows that the imported addresses were stored.
		IAddress[] got = reloaded(tool).getAddresses();
		assertEquals(2, got.length);
		// Import order is not assumed, so the address is picked by its first name.
		IAddress ada = got[0].getProperty(0).equals("Ada") ? got[0] : got[1];
		assertEquals("Lovelace", ada.getProperty(1));
		assertEquals("Ada Lovelace", ada.getProperty(2));
		assertEquals("Analytical Engines", ada.getProperty(5));
		assertEquals("Programmer", ada.getProperty(6));
		assertEquals("ada@engines.example", ada.getProperty(13));
		// The CELL phone and the HOME address go to the personal block: 25 is its mobile and 18
		// its city.
		assertEquals("+44 20 7946 0000", ada.getProperty(25));
		assertEquals("London", ada.getProperty(18));
		// Fields the card lacks, such as the business street at 7, read as an empty string, not
		// null.
		assertEquals("", ada.getProperty(7));
		// The card has no PHOTO line, so the address has no photo attachment.
		assertNull(ada.getPhoto());
	}
}
