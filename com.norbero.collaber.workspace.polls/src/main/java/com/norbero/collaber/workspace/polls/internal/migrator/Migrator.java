/*
 * Migrates stored data between versions by passing each call to an optional parent migrator,
 * adding no steps of its own.
 */
package com.norbero.collaber.workspace.polls.internal.migrator;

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

	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject savedObject) {
		// The no-argument constructor leaves parent null, so migration then does nothing.
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}
}
