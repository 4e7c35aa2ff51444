/*
 * Upgrades saved objects between versions by first calling an optional parent migrator, then
 * applying this class's own step, which resets the store value of spaces reaching version 1.
 */
package com.norbero.collaber.workspace.sharedfolder.internal.migrator;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {

	}

	@Override
	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			// The parent runs first, so the store reset below overwrites any store value the
			// parent writes.
			parent.migrate(old, newVersion, obj, savedObject);
		}

		// Spaces migrated to version 1 start with an empty store value.
		if ((obj instanceof ISpace) && newVersion == 1) {
			savedObject.setLong("store", 0L);
		}
	}

}
