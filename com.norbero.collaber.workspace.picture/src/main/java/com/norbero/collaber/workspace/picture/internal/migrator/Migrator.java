/*
 * Implements a storage migrator that passes each migration call, with its versions and objects
 * unchanged, to an optional parent migrator.
 */
package com.norbero.collaber.workspace.picture.internal.migrator;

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
	public void migrate(int old, int newVersion, IDataObject obj, ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
	}

}
