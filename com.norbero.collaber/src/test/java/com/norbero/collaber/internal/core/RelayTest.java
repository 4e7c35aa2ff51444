package com.norbero.collaber.internal.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;

/**
 * Two accounts logged in at once on the relay stand-in (started by the harness, reached by the relay's
 * name), each having imported the other's .ccd, as the program's dialogs drive the core.
 */
@Tag("osgi")
class RelayTest {
	static final String RELAY = "relay.relay-vendor.example";
	/**
	 * Created once for all tests and logged off once after the last.
	 */
	static IAccount ann, bob;
	static IIdentity a, b;

	@BeforeAll
	static void twoAccountsKnowEachOther() throws Exception {
		ann = CollaberPlugin.getCollaber().createAccount("ann", "ann-pass12", "ann@mail.example", RELAY);
		bob = CollaberPlugin.getCollaber().createAccount("bob", "bob-pass12", "bob@mail.example", RELAY);
		// activation is a licence check on the vendor's server: the test activates the accounts itself
		ann.setActivated(true);
		bob.setActivated(true);
		a = ann.getDefaultIdentity();
		b = bob.getDefaultIdentity();
		// Each identity saves its own card and the other side imports it, so each holds the other
		// as a contact; an import returning false fails the setup.
		File dir = Files.createTempDirectory("ccd").toFile();
		a.getContact().saveToFile(new File(dir, "ann.ccd").getPath());
		b.getContact().saveToFile(new File(dir, "bob.ccd").getPath());
		assertTrue(b.importContactFromFile(new File(dir, "ann.ccd").getPath()));
		assertTrue(a.importContactFromFile(new File(dir, "bob.ccd").getPath()));
	}

	@AfterAll
	static void logoff() {
		CollaberPlugin.getCollaber().logoff(ann);
		CollaberPlugin.getCollaber().logoff(bob);
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Checks the condition before each 100 ms sleep, so a condition already true returns at
		// once; the assertion fails only after 20 000 ms.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(100)) {
			assertTrue(System.currentTimeMillis() < end, "not within 20 s: " + what);
		}
	}

	static void bothOnline() throws InterruptedException {
		// as the contacts view shows it
		await("both on line", () -> !a.getContact(b.getID()).getStatusText().equals("Offline")
				&& !b.getContact(a.getID()).getStatusText().equals("Offline"));
	}

	@Test
	void eachSeesTheOtherOnline() throws Exception {
		bothOnline();
		assertEquals("Available", a.getContact(b.getID()).getStatusText());
		assertEquals("Available", b.getContact(a.getID()).getStatusText());
	}

	@Test
	void messageWithAttachmentArrives() throws Exception {
		bothOnline();
		// 700 KiB is 716 800 bytes: one full split of 524 288 bytes plus a rest of 196 608, so the
		// transfer needs two splits; the fixed seed makes the content the same on every run.
		byte[] bytes = new byte[700 * 1024]; // more than one 512 KiB split
		new java.util.Random(4).nextBytes(bytes);
		File file = File.createTempFile("report", ".bin");
		Files.write(file.toPath(), bytes);
		IMessage msg = a.createMessage(new IContact[] { a.getContact(b.getID()) });
		msg.setMessage("<p>Hello Bob</p>");
		msg.addAttacment(file);
		a.sendMessage(msg);

		// The message is looked up by the sender's message ID and appears on the receiving side
		// only once received.
		await("message in Bob's inbox", () -> b.getMessageHistoryManager().getMessage(msg.getID()) != null);
		IMessage got = b.getMessageHistoryManager().getMessage(msg.getID());
		assertTrue(Arrays.asList(b.getMessageHistoryManager().getInboxMessage()).contains(got));
		assertEquals(a.getID(), got.getFrom().getID());
		assertEquals("<p>Hello Bob</p>", got.getMessageContent());
		IAttachment att = got.getAttachments()[0];
		assertEquals(file.getName(), att.getFileName());
		// The attachment stream must match the sent bytes exactly, which checks that the splits
		// were joined in order.
		assertArrayEquals(bytes, att.getStream().readAllBytes());
	}

	@Test
	void quickMessageIsReceived() throws Exception {
		bothOnline();
		BlockingQueue<Object[]> got = new ArrayBlockingQueue<>(10);
		// The listener queues sender and payload; the queue holds up to 10 entries.
		b.getQuickManager().subscribe("test.typing", (key, sender, data) -> got.add(new Object[] { sender, data }));
		a.getQuickManager().sendQuick(a.getContact(b.getID()), "test.typing", "typing…");
		// poll returns null if nothing arrives within 20 seconds.
		Object[] q = got.poll(20, TimeUnit.SECONDS);
		assertTrue(q != null, "no quick message within 20 s");
		assertEquals(a.getID(), ((IContact) q[0]).getID());
		assertEquals("typing…", (Serializable) q[1]);
	}
}
