/*
 * Upgrades saved file records between storage versions, first handing the call to an optional
 * parent migrator, then, for the step 0 to 1 on a CollaberFile, adding an empty revisionName.
 */
package com.norbero.collaber.workspace.file.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.file.internal.CollaberFile;

public class Migrator implements IMigrator {

	private IMigrator parent = null;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {
	}

	@Override
	public void migrate(int from, int to, IDataObject obj,
			ISavedObject savedObject) {
		if (parent != null) {
			parent.migrate(from, to, obj, savedObject);
		}
		// Only the exact step 0 to 1 matches; a call from 0 to 2 changes nothing here.
		if (from == 0 && to == 1) {
			if (obj instanceof CollaberFile) {
				savedObject.setString("revisionName", "");
			}
		}
	}

}
