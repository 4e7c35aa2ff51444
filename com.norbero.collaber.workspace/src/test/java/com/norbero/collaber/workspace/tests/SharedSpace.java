package com.norbero.collaber.workspace.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.IWorkSpace;

/**
 * Two accounts on the relay stand-in sharing one workspace: a created it and invited b over the network,
 * b accepted, and each side sees both members. Use an account prefix unique to your test.
 */
public final class SharedSpace {
	/**
	 * Relay host for every account created here; both accounts of a SharedSpace must use the same
	 * relay to reach each other.
	 */
	public static final String RELAY = "relay.relay-vendor.example";
	public final IIdentity a, b;
	public final IWorkSpace spaceA, spaceB;

	private SharedSpace(IIdentity a, IIdentity b, IWorkSpace spaceA, IWorkSpace spaceB) {
		this.a = a;
		this.b = b;
		this.spaceA = spaceA;
		this.spaceB = spaceB;
	}

	/** Accounts prefix+"a" and prefix+"b", a workspace (no tools) of a, b a participant of it. */
	public static SharedSpace create(String prefix) throws Exception {
		// Both accounts must know each other before the space exists, because the invitation below
		// uses a's contact entry for b.
		IIdentity a = signIn(prefix + "a"), b = signIn(prefix + "b");
		introduce(a, b);
		IWorkSpace space = (IWorkSpace) a.createSpace(
				CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), prefix + " space", "shared");
		// join waits for the invitation to reach b. That only works once b is on line, which
		// introduce has already waited for.
		return new SharedSpace(a, b, space, join(b, space.inviteContact(a.getContact(b.getID()), ISpace.Participent, null), space));
	}

	/** A new activated account, signed in; its default identity. */
	public static IIdentity signIn(String name) throws Exception {
		IAccount acc = CollaberPlugin.getCollaber().createAccount(name, name + "-pass12", name + "@mail.example", RELAY);
		acc.setActivated(true); // the test's own call: activation is a licence check
		return acc.getDefaultIdentity();
	}

	/** Each imports the other's .ccd, as the contact import does; waits until both are on line. */
	public static void introduce(IIdentity a, IIdentity b) throws Exception {
		// A fresh directory for each call, so two calls never share the a.ccd and b.ccd paths.
		File dir = Files.createTempDirectory("ccd").toFile();
		a.getContact().saveToFile(new File(dir, "a.ccd").getPath());
		b.getContact().saveToFile(new File(dir, "b.ccd").getPath());
		b.importContactFromFile(new File(dir, "a.ccd").getPath());
		a.importContactFromFile(new File(dir, "b.ccd").getPath());
		// Any status text other than "Offline" counts as on line. Each side must see the other.
		await("both on line", () -> !a.getContact(b.getID()).getStatusText().equals("Offline")
				&& !b.getContact(a.getID()).getStatusText().equals("Offline"));
	}

	/** b accepts the invitation once it has it; returns b's copy of the space when both see both members. */
	public static IWorkSpace join(IIdentity b, String invitationId, IWorkSpace space) throws Exception {
		await("invitation at " + b.getName(), () -> b.getInvitation(invitationId) != null);
		b.acceptSpaceInvitation(invitationId);
		// b's copy existing is not enough. The counts must agree and exceed one, so a has also
		// recorded b as a member.
		await("space joined", () -> b.getSpace(space.getID()) != null
				&& b.getSpace(space.getID()).getMemberCount() == space.getMemberCount() && space.getMemberCount() > 1);
		return (IWorkSpace) b.getSpace(space.getID());
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms for up to 30 s. An AssertionError makes JUnit report a failure with
		// the awaited condition named.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not within 30 s: " + what);
			}
		}
	}

	/**
	 * Called from finally blocks, so a failing test still logs both accounts off.
	 */
	public void logoff() {
		CollaberPlugin.getCollaber().logoff(a.getAccount());
		CollaberPlugin.getCollaber().logoff(b.getAccount());
	}
}
