/*
 * Tests that run the shell's Main inside the running program and check what its commands do there:
 * importing a contact file, running a script, opening a space invitation file, surviving a script
 * error, and reporting a missing file. Accounts are created, saved to temp files and logged off so
 * that the program's first account can act on them. Each test that sends commands ends with
 * scriptsDone, so later tests start only after the server has finished. The probe runs the shell
 * in a separate JVM to see whether it shows a message box.
 */
package com.norbero.collaber.scripting;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.shell.Main;

/** The shell's commands reach the running program's script server (started with the scripting bundle). */
@Tag("osgi")
class ShellTest {
	static final ICollaber COLLABER = CollaberPlugin.getCollaber();

	/**
	 * Calls the supplier up to 100 times, 100 ms apart, until it returns non-null, so it waits
	 * about 10 seconds; the last result, possibly null, is returned for the caller to assert.
	 */
	static Object waitFor(java.util.function.Supplier<Object> s) throws InterruptedException {
		for (int i = 0; i < 100 && s.get() == null; i++) {
			Thread.sleep(100);
		}
		return s.get();
	}

	/** Returns once the script server has run what the shell sent: it serves one connection at a time. */
	static void scriptsDone() throws Exception {
		// The server takes one connection at a time, so this one is read only after earlier ones
		// are closed; quit makes the server end this connection, the socket closes, and read
		// returns end of stream. With no answer within 30 seconds, read throws
		// SocketTimeoutException.
		try (java.net.Socket sock = new java.net.Socket("127.0.0.1", ScriptServer.PORT)) {
			sock.getOutputStream().write("quit\r\n".getBytes());
			sock.setSoTimeout(30000);
			sock.getInputStream().read();
		}
	}

	@Test
	void openCcdImportsContact() throws Exception {
		IAccount judy = COLLABER.createAccount("judy", "judy-pass12", "judy@mail.example", "relay.relay-vendor.example");
		String judyId = judy.getDefaultIdentity().getID();
		File ccd = File.createTempFile("judy", ".ccd");
		judy.getDefaultIdentity().getContact().saveToFile(ccd.getPath());
		COLLABER.logoff(judy);
		IAccount ivan = COLLABER.createAccount("ivan", "ivan-pass12", "ivan@mail.example", "relay.relay-vendor.example");
		// The shell's scripts act on this account, so the imported contact is looked up in its
		// default identity.
		IAccount target = COLLABER.getAccounts()[0]; // the program's account, where the shell's scripts act
		try {
			Main.main(new String[] { "-o", ccd.getPath() });
			assertNotNull(waitFor(() -> target.getDefaultIdentity().getContact(judyId)), "contact not imported");
		} finally {
			// Runs even after a failed assertion, so the next test does not start while this
			// command is still being served.
			scriptsDone();
			COLLABER.logoff(ivan);
		}
	}

	@Test
	void runScriptCreatesSpaceAndSendsMessage() throws Exception {
		IAccount lea = COLLABER.createAccount("shelllea", "shelllea-pass1", "lea@mail.example", "relay.relay-vendor.example");
		String leaId = lea.getDefaultIdentity().getID();
		File ccd = File.createTempFile("lea", ".ccd");
		lea.getDefaultIdentity().getContact().saveToFile(ccd.getPath());
		COLLABER.logoff(lea);
		IAccount max = COLLABER.createAccount("shellmax", "shellmax-pass1", "max@mail.example", "relay.relay-vendor.example");
		IIdentity me = COLLABER.getAccounts()[0].getDefaultIdentity();
		try {
			// The message below is addressed by lea's id, so her contact is imported into the
			// program's identity before the script runs.
			me.importContactFromFile(ccd.getPath());
			File js = File.createTempFile("space", ".js");
			// The script lines are joined with newlines and end with an empty element, so the file
			// ends in a newline.
			Files.writeString(js.toPath(), String.join("\n", "// a space and a message, as a user writes a script",
					"var identity = collaber.account.identity",
					"identity.createSpace(\"StandardWorkspace\", \"Shell Space\", \"made by a script\") // the workspace template",
					"var msg = identity.createMessage(\"" + leaId + "\")",
					"msg.message = \"<p>Hello from the shell</p>\"",
					"identity.sendMessage(msg)", ""));
			Main.main(new String[] { "-r", js.getPath() });
			assertNotNull(waitFor(() -> Arrays.stream(me.getSpaces()).filter(s -> s.getName().equals("Shell Space"))
					.findFirst().orElse(null)), "space not created");
			assertNotNull(waitFor(() -> Arrays.stream(me.getMessageHistoryManager().getOutboxMessage())
					.filter(m -> m.getMessageContent().equals("<p>Hello from the shell</p>")
							&& m.getTo()[0].getID().equals(leaId))
					.findFirst().orElse(null)), "message not sent");
		} finally {
			scriptsDone();
			COLLABER.logoff(max);
		}
	}

	@Test
	void openCsiOpensSpaceInvitation() throws Exception {
		IAccount nina = COLLABER.createAccount("shellnina", "shellnina-pass1", "nina@mail.example", "relay.relay-vendor.example");
		File csi = File.createTempFile("invite", ".csi");
		nina.getDefaultIdentity().createSpace(COLLABER.getSpaceTemplate("StandardWorkspace"), "Csi Space", "by file")
				.createInvitationFile(csi.getPath(), "Participant", false); // as Save Invitation As does
		String ninaId = nina.getDefaultIdentity().getID();
		COLLABER.logoff(nina);
		IAccount oscar = COLLABER.createAccount("shelloscar", "shelloscar-pass1", "oscar@mail.example", "relay.relay-vendor.example");
		IIdentity me = COLLABER.getAccounts()[0].getDefaultIdentity();
		// The listener feeds invitations into this queue, so the test can wait on poll with a
		// timeout instead of sleeping.
		java.util.concurrent.BlockingQueue<com.norbero.collaber.core.ISpaceInvitationMessage> got = new java.util.concurrent.LinkedBlockingQueue<>();
		com.norbero.collaber.core.ISpaceInvitationListener listener = got::add;
		me.addSpaceInvitationListener(listener);
		try {
			Main.main(new String[] { "-o", csi.getPath() });
			// Returns null after 10 seconds with no invitation, which the assertion below reports.
			com.norbero.collaber.core.ISpaceInvitationMessage invitation = got.poll(10, java.util.concurrent.TimeUnit.SECONDS);
			assertNotNull(invitation, "invitation not opened");
			org.junit.jupiter.api.Assertions.assertEquals("Csi Space", invitation.getSpaceName());
			org.junit.jupiter.api.Assertions.assertEquals(ninaId, invitation.getFromId());
		} finally {
			scriptsDone();
			me.removeSpaceInvitationListener(listener);
			COLLABER.logoff(oscar);
		}
	}

	/** The shell as it runs on its own, with a probe that tells whether it reported something in a message box. */
	/** The shell as it runs on its own, with a probe that tells whether it is showing a message box. */
	static final String PROBE = String.join("\n", "public class Probe {",
			"  public static void main(String[] a) throws Exception {",
			"    Thread shell = new Thread(() -> com.norbero.collaber.shell.Main.main(a));",
			"    shell.start();",
			"    for (int i = 0; i < 400 && shell.isAlive(); i++, Thread.sleep(50))",
			"      for (StackTraceElement e : shell.getStackTrace())",
			"        if (e.getClassName().equals(\"org.eclipse.swt.widgets.MessageBox\") && e.getMethodName().equals(\"open\")) {",
			"          System.out.println(\"reported\");",
			"          System.exit(0);",
			"        }",
			"    System.out.println(\"nothing reported\");",
			"    System.exit(0);", "  }", "}", "");

	/**
	 * Builds a class path from the bundle files of the shell bundle and of any bundle whose name
	 * starts with org.eclipse.swt.gtk, writes PROBE to Probe.java in a new temp directory, and
	 * launches it with this JVM's java in source-file mode, passing args on to the shell. Standard
	 * error is merged into the output, which is read to the end before waiting for the process.
	 */
	static String probe(String... args) throws Exception {
		org.osgi.framework.BundleContext ctx = CollaberScriptingPlugin.getDefault().getBundle().getBundleContext();
		StringBuilder cp = new StringBuilder();
		for (org.osgi.framework.Bundle b : ctx.getBundles()) {
			String name = b.getSymbolicName();
			if (name.equals("com.norbero.collaber.shell") || name.startsWith("org.eclipse.swt.gtk")) {
				cp.append(org.eclipse.core.runtime.FileLocator.getBundleFile(b)).append(File.pathSeparator);
			}
		}
		File src = new File(Files.createTempDirectory("probe").toFile(), "Probe.java");
		Files.writeString(src.toPath(), PROBE);
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp.toString(), src.getPath()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	void scriptErrorIsPrintedAndTheServerGoesOn() throws Exception {
		File js = File.createTempFile("broken", ".js");
		Files.writeString(js.toPath(), "var identity = collaber.account.identity\nidentity.noSuchFunction()\n");
		Main.main(new String[] { "-r", js.getPath() });
		scriptsDone(); // refused if the error had ended the script server
	}

	@Test
	void missingFileIsReported() throws Exception {
		// The probe prints reported when it finds MessageBox.open on the shell thread's stack,
		// sampling every 50 ms for up to 400 samples, about 20 seconds; other output may come
		// first, so only the last line is checked.
		String r = probe("-r", "/no/such/script.js"), o = probe("-o", "/no/such/contact.ccd");
		assertTrue(r.endsWith("\nreported\n") || r.equals("reported\n"), r);
		assertTrue(o.endsWith("\nreported\n") || o.equals("reported\n"), o);
	}
}
