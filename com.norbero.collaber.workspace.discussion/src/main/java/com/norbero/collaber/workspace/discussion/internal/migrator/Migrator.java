package com.norbero.collaber.workspace.discussion.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

/**
 * Delegating migrator: the discussion tool adds no migration steps of its own.
 */
public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	@Override
	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}

}
