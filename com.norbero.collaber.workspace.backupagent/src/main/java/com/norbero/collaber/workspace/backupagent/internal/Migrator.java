/*
 * Migrates stored data between versions by passing the call to a parent migrator when there is
 * one; it adds no steps of its own and does nothing when there is no parent.
 */
package com.norbero.collaber.workspace.backupagent.internal;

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
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}

}
