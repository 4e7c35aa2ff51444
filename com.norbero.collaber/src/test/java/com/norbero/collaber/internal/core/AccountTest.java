/*
 * Exercises the account life cycle through the shared core service: creating, listing, logging in
 * with right and wrong passwords, changing passwords, exporting, deleting and importing, and
 * passing a contact card from one account to another. Each test creates accounts under its own
 * names and logs each one off before it ends. Tests share only the core instance and the account
 * directories under the user.home the harness sets.
 */
package com.norbero.collaber.internal.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;

/** Accounts of the core, as the program's dialogs drive them (no relay needed: the accounts are not activated). */
@Tag("osgi")
class AccountTest {
	/**
	 * One core instance serves every test, so account names must not repeat across tests: accounts
	 * stay in it and on disk for the whole run.
	 */
	static final ICollaber COLLABER = CollaberPlugin.getCollaber();

	/**
	 * True when the core's current list of account names holds this exact name; List.contains
	 * compares with equals, so case matters here.
	 */
	static boolean listed(String name) {
		return Arrays.asList(COLLABER.getAccountNames()).contains(name);
	}

	@Test
	void createdAccountIsListedAndStored() {
		IAccount acc = COLLABER.createAccount("carol", "carol-pass1", "carol@mail.example", "relay.relay-vendor.example");
		assertTrue(listed("carol"));
		assertEquals("carol", acc.getDefaultIdentity().getName());
		assertEquals("carol@mail.example", acc.getDefaultIdentity().getEmailAddress());
		// Account data is stored under .collaber/Accounts/<name>/db below user.home, which the
		// harness points into its own work directory.
		assertTrue(new File(System.getProperty("user.home"), ".collaber/Accounts/carol/db").isDirectory());
		COLLABER.logoff(acc);
	}

	@Test
	void loginAgainAndWrongPasswordRefused() {
		IAccount acc = COLLABER.createAccount("dave", "dave-pass12", "dave@mail.example", "relay.relay-vendor.example");
		String id = acc.getDefaultIdentity().getID();
		COLLABER.logoff(acc);
		// A wrong password gives null rather than an exception.
		assertNull(COLLABER.login("dave", "not-his-pass"));
		// The name is given with a different capital here and still finds the account; the
		// identity ID must be the one created.
		IAccount again = COLLABER.login("Dave", "dave-pass12");
		assertNotNull(again);
		assertEquals(id, again.getDefaultIdentity().getID());
		COLLABER.logoff(again);
	}

	@Test
	void changedPasswordLogsIn() {
		IAccount acc = COLLABER.createAccount("erin", "erin-pass12", "erin@mail.example", "relay.relay-vendor.example");
		// A password set on a logged-in account must survive logoff: afterwards the old password
		// is refused and the new one accepted.
		acc.setPassword("erin-new-pass");
		COLLABER.logoff(acc);
		assertNull(COLLABER.login("erin", "erin-pass12"));
		IAccount again = COLLABER.login("erin", "erin-new-pass");
		assertNotNull(again);
		COLLABER.logoff(again);
	}

	@Test
	void exportedAccountImportsAfterDelete() throws Exception {
		IAccount acc = COLLABER.createAccount("frank", "frank-pass1", "frank@mail.example", "relay.relay-vendor.example");
		String id = acc.getDefaultIdentity().getID();
		File dir = Files.createTempDirectory("export").toFile();
		// The export writes <name>.acc into the given directory, which the import below reads
		// back.
		acc.exportToFile(dir.getPath(), true);
		File file = new File(dir, "frank.acc");
		// Deleting must drop the account from the list and remove its whole directory, yet the
		// exported file alone restores it with the same identity ID and password.
		COLLABER.deleteAccount(acc);
		assertFalse(listed("frank"));
		assertFalse(new File(System.getProperty("user.home"), ".collaber/Accounts/frank").exists());

		IAccount imported = COLLABER.importFromFile(file.getPath(), "frank-pass1");
		assertNotNull(imported);
		assertTrue(listed("frank"));
		assertEquals(id, imported.getDefaultIdentity().getID());
		COLLABER.logoff(imported);
		// After import the account is stored again, so an ordinary login with the original
		// password works.
		IAccount back = COLLABER.login("frank", "frank-pass1");
		assertNotNull(back);
		COLLABER.logoff(back);
	}

	@Test
	void contactSavedAsCcdImportsIntoAnotherAccount() throws Exception {
		IAccount grace = COLLABER.createAccount("grace", "grace-pass1", "grace@mail.example", "relay.relay-vendor.example");
		IIdentity g = grace.getDefaultIdentity();
		File ccd = File.createTempFile("grace", ".ccd");
		// The identity's own contact card is written as a .ccd file, which another account imports
		// below.
		g.getContact().saveToFile(ccd.getPath());
		assertTrue(Files.size(ccd.toPath()) > 0);
		COLLABER.logoff(grace);

		IAccount heidi = COLLABER.createAccount("heidi", "heidi-pass1", "heidi@mail.example", "relay.relay-vendor.example");
		// The import returns true on success; the contact must then be reachable by the first
		// identity's ID and appear in the contact array.
		assertTrue(heidi.getDefaultIdentity().importContactFromFile(ccd.getPath()));
		IContact c = heidi.getDefaultIdentity().getContact(g.getID());
		assertNotNull(c);
		assertEquals("grace", c.getName());
		assertTrue(Arrays.asList(heidi.getDefaultIdentity().getContacts()).contains(c));
		COLLABER.logoff(heidi);
	}

	@Test
	void accountKeepsItsStorageWhenAnotherLogsOff() {
		IAccount ivan = COLLABER.createAccount("ivan", "ivan-pass12", "ivan@mail.example", "relay.relay-vendor.example");
		IAccount judy = COLLABER.createAccount("judy", "judy-pass12", "judy@mail.example", "relay.relay-vendor.example");
		// Logging off one account while another is still logged in must leave the other's storage
		// usable: its later password change persists and the new password logs in.
		COLLABER.logoff(ivan);
		judy.setPassword("judy-new-pass");
		COLLABER.logoff(judy);
		IAccount again = COLLABER.login("judy", "judy-new-pass");
		assertNotNull(again);
		COLLABER.logoff(again);
	}
}
