/*
 * Storage migrator for wiki objects: after any parent migration, it sets the revision name field
 * of a wiki page's saved record to an empty string.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.wiki.IWikiPage;

public class Migrator implements IMigrator {

	private IMigrator parent;

	public Migrator(IMigrator parent) {
		this.parent = parent;
	}

	public Migrator() {

	}

	@Override
	public void migrate(int fromVersion, int toVersion, IDataObject dataObject,
			ISavedObject savedObject) {
		// The parent migrator (base object migrations) runs first.
		if (parent != null) {
			parent.migrate(fromVersion, toVersion, dataObject, savedObject);
		}
		// Other objects, such as page revisions, get only the parent's changes.
		if (dataObject instanceof IWikiPage) {
			savedObject.setString(WikiPage.REVISION_NAME, "");
		}
	}

}
