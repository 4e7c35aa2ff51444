/*
 * Checks that one member's changes to a shared address book reach the other member, using two
 * members of one SharedSpace. Changes arrive asynchronously, so each step waits with await on what
 * b's listeners recorded. Listener calls write those lists while await reads them, which is why
 * they are CopyOnWriteArrayList. The test also checks that a remote change resets the read flag,
 * and that read state and content survive a reload. logoff in finally ends the session whether or
 * not an assertion fails.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import static com.norbero.collaber.workspace.addressbook.ui.AddressBookUi.address;
import static com.norbero.collaber.workspace.addressbook.ui.AddressBookUi.photo;
import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.addressbook.IAddressBookListener;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** An address book shared by two members: the changes one makes, as the editor makes them, reach the other. */
@Tag("osgi")
class SharedAddressBookTest {

	@Test
	void addressAddedEditedAndDeletedReachesTheOtherMemberWhoMarksItRead() throws Exception {
		SharedSpace s = SharedSpace.create("abnet");
		try {
			ToolTests.Shared<IAddressBookTool> tools = ToolTests.sharedTool(s, "AddressBookTool", "Contacts");
			IAddressBookTool a = tools.a(), b = tools.b(); // b's once the tool is stored at b
			List<String> seen = new CopyOnWriteArrayList<>(); // what b's editor is told, once stored
			b.addAddressBookToolListener(new IAddressBookListener() {
				public void addressAdded(IAddress address, IContact by) {
					seen.add("added " + address.getProperty(0));
				}

				public void addressDeleted(IAddress address, IContact by) {
					seen.add("deleted " + address.getProperty(0));
				}

				public void addressModified(IAddress address, String property, IContact by) {
					// Field edits arrive with property IAddress.PROPERTY_CONTENT, so the entry
					// reads "content" plus the first name.
					seen.add(property + " " + address.getProperty(0));
				}

				public void toolModified(IAddressBookTool tool, String type) {
				}
			});
			File photo = photo();
			IAddress ada = a.createNewAddress(); // Save and Close of a new address
			ada.setProperty(0, "Ada");
			ada.setProperty(2, "Ada  Lovelace");
			// The photo is set before addAddress, so it travels inside the add command.
			ada.setPhoto(photo);
			a.addAddress(ada);
			await("address at b", () -> seen.contains("added Ada"));
			IAddress got = b.getAddress(ada.getID());
			assertEquals("Ada  Lovelace", got.getProperty(2));
			assertArrayEquals(Files.readAllBytes(photo.toPath()), got.getPhoto().getStream().readAllBytes());
			// An address another member added starts unread at b.
			assertFalse(got.isRead());
			got.setRead(true); // Mark Read on the unread address

			ada.setProperty(6, "Programmer"); // Save and Close of an edit
			// setProperty only changed a's copy in memory; saveAddress is what sends the edit.
			ada.saveAddress();
			// Waits until the edit has arrived and has also made the address unread again at b.
			await("edit at b", () -> seen.contains(IAddress.PROPERTY_CONTENT + " Ada") && !got.isRead());
			assertEquals("Programmer", got.getProperty(6));
			got.setRead(true);
			IAddressBookTool kept = ToolTests.reloaded(b);
			assertEquals("Programmer", kept.getAddress(ada.getID()).getProperty(6));
			// The read flag b set is stored with the address, not only held in memory.
			assertTrue(kept.getAddress(ada.getID()).isRead());

			List<String> keptSeen = new CopyOnWriteArrayList<>();
			kept.addAddressBookToolListener(new IAddressBookListener() {
				public void addressAdded(IAddress address, IContact by) {
				}

				public void addressDeleted(IAddress address, IContact by) {
					keptSeen.add("deleted " + address.getProperty(0));
				}

				public void addressModified(IAddress address, String property, IContact by) {
				}

				public void toolModified(IAddressBookTool tool, String type) {
				}
			});
			// This address is added on b's side, showing that commands travel both ways.
			IAddress grace = address(kept, "Grace", "Hopper", "Navy", "Engineer"); // b adds one too
			await("b's address at a", () -> a.getAddress(grace.getID()) != null);
			// a created this address, so deleting it needs only the OWN permission.
			a.deleteAddress(ada);
			await("delete at b", () -> keptSeen.contains("deleted Ada"));
			IAddressBookTool again = ToolTests.reloaded(kept);
			assertEquals(1, again.getAddresses().length);
			assertEquals("Grace", again.getAddresses()[0].getProperty(0));
		} finally {
			s.logoff();
		}
	}
}
