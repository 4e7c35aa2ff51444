/*
 * Applies version migrations in a chain: the parent migrator runs first, then space objects get a
 * new long field initialised to zero for the target version.
 */
package com.norbero.collaber.workspace.internal.migrator;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class Migrator implements IMigrator {

	private IMigrator parent;
	private static final String SEQUENCE = "sequence";

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {
	}

	@Override
	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject data) {
		if (parent != null) {
			parent.migrate(old, newVersion, obj, data);
		}

		if (obj instanceof ISpace) {
			// Only newVersion is checked, so one call adds one field: for example newVersion 2
			// sets only "deletedmembers", whatever old is.
			if (newVersion == 1) {
				data.setLong("store", 0L);
			}
			if (newVersion == 2) {
				data.setLong("deletedmembers", 0L);
			}
		}
	}

}
