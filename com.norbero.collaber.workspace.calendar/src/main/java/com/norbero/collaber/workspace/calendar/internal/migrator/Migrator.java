/*
 * Calendar migration step that makes no changes of its own and forwards each migrate call
 * unchanged to an optional parent migrator.
 */
package com.norbero.collaber.workspace.calendar.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}
	
	/**
	 * Leaves parent null, so migrate does nothing.
	 */
	public Migrator() {
	}

	@Override
	public void migrate(int old, int newone, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(old, newone, obj, savedObject);
		}

	}
}
