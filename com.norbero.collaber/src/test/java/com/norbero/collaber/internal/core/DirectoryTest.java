/*
 * Drives the public directory provider through the core as the account and contact dialogs do. One
 * account registers its identity, and a second searches for it by name and with a wildcard. The
 * second adds the contact found, and the first then unregisters. Searches report through a
 * listener on another thread, so the helper blocks on a latch until the search ends. Because
 * register and unregister finish in the background, the test repeats searches until the result
 * appears or disappears. Both accounts are logged off in finally, so a failed assertion does not
 * leave them logged in.
 */
package com.norbero.collaber.internal.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IContactSearchListener;
import com.norbero.collaber.core.IIdentity;

/** The public directory (web stand-in reached through the http proxy), as New Account and Add Contact use it. */
@Tag("osgi")
class DirectoryTest {
	/**
	 * The one core instance shared with the other test classes.
	 */
	static final ICollaber COLLABER = CollaberPlugin.getCollaber();

	/** A search as FindUserDialog starts it; returns what the directory answered. */
	static List<IContact> search(IIdentity who, String name, IContactDirectory dir) throws InterruptedException {
		// Thread-safe list: the listener adds to it on the search's thread, and the caller reads
		// it after the latch opens.
		List<IContact> found = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		who.searchContacts(name, 10000, dir, new IContactSearchListener() {
			public boolean contactFound(IContact contact) {
				found.add(contact);
				return false;
			}

			public void searchFinished() {
				done.countDown();
			}
		});
		// Fails the test if searchFinished is not called within 10 seconds; when nothing matched,
		// an empty list is returned.
		assertTrue(done.await(10, TimeUnit.SECONDS), "search not finished");
		return found;
	}

	@Test
	void registeredIdentityIsFoundByNameAddedAndUnregistered() throws Exception {
		IContactDirectory dir = COLLABER.getContactDirectorie(CollaberPublicDirectoryProvider.class.getName());
		IAccount fay = COLLABER.createAccount("dirfay", "dirfay-pass1", "dirfay@mail.example", "relay.relay-vendor.example");
		IIdentity f = fay.getDefaultIdentity();
		f.register(dir); // as NewAccountPage does for the directories ticked
		IAccount gus = COLLABER.createAccount("dirgus", "dirgus-pass1", "dirgus@mail.example", "relay.relay-vendor.example");
		IIdentity g = gus.getDefaultIdentity();
		try {
			List<IContact> found = search(g, "dirfay", dir);
			// Up to 50 retries, 100 ms apart, so about 5 seconds plus search time, until the
			// registration is visible.
			for (int i = 0; i < 50 && found.isEmpty(); i++) { // the register request runs on a thread of its own
				Thread.sleep(100);
				found = search(g, "dirfay", dir);
			}
			assertEquals(1, found.size(), "dirfay not found");
			IContact c = found.get(0);
			assertEquals(f.getID(), c.getID());
			assertEquals("dirfay@mail.example", c.getEmailAddress());
			// The directory entry must carry exactly the public encryption key bytes of the
			// registered identity.
			assertArrayEquals(f.getPublicEncryptionKey().getEncoded(), c.getPublicEncrypitonKey().getEncoded());
			// Find with no name asks for the whole directory
			assertTrue(search(g, "*", dir).stream().anyMatch(x -> x.getID().equals(f.getID())), "not listed in the whole directory");
			List<Object> alerted = new CopyOnWriteArrayList<>();
			IAlertListener probe = a -> alerted.add(a.getSource());
			// The probe records the source of every contact-added alert raised while addContact
			// runs; unsubscribing in finally keeps later alerts out of the list.
			COLLABER.getAlertManager().subscribe(IIdentity.ALERT_CONTACTADDED, null, probe);
			try {
				g.addContact(c); // as AddContactAction does with the dialog's choice
			} finally {
				COLLABER.getAlertManager().unsubscribe(IIdentity.ALERT_CONTACTADDED, probe);
			}
			assertNotNull(g.getContact(f.getID()));
			// The adding identity must not be among the alert sources.
			assertFalse(alerted.contains(g), "the adding side is told it was added");

			f.unregister(dir);
			// Polls in the same way until the search comes back empty; the assertion below repeats
			// the search once more.
			for (int i = 0; i < 50 && !search(g, "dirfay", dir).isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertTrue(search(g, "dirfay", dir).isEmpty(), "still listed after unregister");
		} finally {
			COLLABER.logoff(fay);
			COLLABER.logoff(gus);
		}
	}
}
