package com.norbero.collaber.scripting;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.shell.Main;

/** The shell's commands reach the running program's script server (started with the scripting bundle). */
@Tag("osgi")
class ShellTest {
	static final ICollaber COLLABER = CollaberPlugin.getCollaber();

	static Object waitFor(java.util.function.Supplier<Object> s) throws InterruptedException {
		for (int i = 0; i < 100 && s.get() == null; i++) {
			Thread.sleep(100);
		}
		return s.get();
	}

	@Test
	void openCcdImportsContact() throws Exception {
		IAccount judy = COLLABER.createAccount("judy", "judy-pass12", "judy@mail.example", "relay.relay-vendor.example");
		String judyId = judy.getDefaultIdentity().getID();
		File ccd = File.createTempFile("judy", ".ccd");
		judy.getDefaultIdentity().getContact().saveToFile(ccd.getPath());
		COLLABER.logoff(judy);
		IAccount ivan = COLLABER.createAccount("ivan", "ivan-pass12", "ivan@mail.example", "relay.relay-vendor.example");
		try {
			Main.main(new String[] { "-o", ccd.getPath() });
			assertNotNull(waitFor(() -> ivan.getDefaultIdentity().getContact(judyId)), "contact not imported");
		} finally {
			COLLABER.logoff(ivan);
		}
	}
}
