/*
 * Forwards each migrate call unchanged to an optional parent migrator, adding no migration steps
 * of its own.
 */
package com.norbero.collaber.workspace.taskmanager.internal.migrator;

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
		// With the no-argument constructor parent stays null, so migrate does nothing.
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}

}
