/*
 * Upgrades a saved object between storage versions, running the optional parent migrator first and
 * then adding its own changes.
 */
package com.norbero.collaber.workspace.chat.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;

public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {
	};

	@Override
	public void migrate(int old, int newVersion, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}

		// Only the exact 0-to-1 step assigns a new id, so a jump such as 0 to 2 skips it.
		if (old == 0 && newVersion == 1) {
			String id = SecureUtils.createID();
			savedObject.setString("id", id);
		}
	}
}
