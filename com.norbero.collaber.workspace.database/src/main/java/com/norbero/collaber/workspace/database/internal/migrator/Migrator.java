/*
 * Delegates migration to an optional parent migrator and adds no migration steps of its own.
 */
package com.norbero.collaber.workspace.database.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	/**
	 * Leaves parent null, so migrate returns without touching either object.
	 */
	public Migrator() {
	}

	@Override
	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}

}
