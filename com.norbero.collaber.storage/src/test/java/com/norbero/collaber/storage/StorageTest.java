/*
 * Round-trips one object through the encrypted account database: stores a Note, reopens the
 * storage with the same password to read it back, and expects a wrong password to be refused.
 */
package com.norbero.collaber.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("osgi")
class StorageTest {

	/** A top object with two fields, stored the way the core's Account is. */
	public static class Note implements IDataObject {
		String text;
		int count;

		public void save(ISavedObject sobj, IDataObject parent) {
			sobj.setString("text", text);
			sobj.setInt("count", count);
			sobj.commit();
		}

		public void load(ISavedObject sobj) {
			// A record that was never saved leaves the fields at their Java defaults, null and 0.
			if (!sobj.isNew()) {
				text = sobj.getString("text");
				count = sobj.getInt("count");
			}
		}

		public IDataObject createChild(String id) {
			return null;
		}

		public void create(IDataStructure struct) {
			// These columns match the names that save writes and load reads; both are declared not
			// null.
			struct.add("text", DataType.VARCHAR, null, IDataStructure.NotNull);
			struct.add("count", DataType.INTEGER, null, IDataStructure.NotNull);
		}

		public IDataObject createChild(String id, String className) {
			return null;
		}

		public int getVersion() {
			return 0;
		}

		public IMigrator getMigrator() {
			return null;
		}
	}

	@Test
	void encryptedDatabaseSavesLoadsAndRefusesWrongPassword() throws Exception {
		Path home = Path.of(System.getProperty("user.home"));
		IDataStorage storage = StoragePlugin.getStorage("storagetest", "secret-pass1");
		Note note = new Note();
		note.text = "hello";
		note.count = 42;
		storage.save(note);
		// The first storage is shut down before the second one is opened on the same account.
		storage.shutdown();
		// The database lives under the home directory at .collaber/Accounts/<account>/db, here
		// with storagetest as the account.
		assertTrue(Files.isDirectory(home.resolve(".collaber/Accounts/storagetest/db")));

		IDataStorage again = StoragePlugin.getStorage("storagetest", "secret-pass1");
		Note loaded = new Note();
		again.load(loaded);
		assertEquals("hello", loaded.text);
		assertEquals(42, loaded.count);
		again.shutdown();

		assertThrows(AccessVoilationException.class, () -> StoragePlugin.getStorage("storagetest", "wrong-pass1"));
	}
}
