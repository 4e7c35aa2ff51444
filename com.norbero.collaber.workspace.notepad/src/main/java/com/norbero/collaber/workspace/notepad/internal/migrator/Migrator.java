/*
 * Migrates stored objects between versions: an optional parent migrator runs first, then notes
 * migrated to version 1 get an empty revisionName.
 */
package com.norbero.collaber.workspace.notepad.internal.migrator;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.notepad.internal.CollaberNote;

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
		// The parent is null when built with the no-argument constructor; otherwise it runs before
		// the note step, which can overwrite any revisionName it set.
		if (parent != null) {
			parent.migrate(old, newVersion, obj, savedObject);
		}
		if (obj instanceof CollaberNote) {
			if (newVersion == 1) {
				savedObject.setString("revisionName", "");
			}
		}
	}

}
