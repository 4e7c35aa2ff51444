/*
 * Implements IReminder and IDataObject with fixed results. Both getters and getVersion return 0,
 * createChild and getMigrator return null, and the setters, create, load and save have empty
 * bodies, so a Reminder keeps and stores no state.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.calendar.IReminder;

public class Reminder implements IReminder, IDataObject {

	public int getReminderDuration() {
		return 0;
	}

	public int getReminderType() {
		return 0;
	}

	/**
	 * The duration passed here is discarded; getReminderDuration still returns 0.
	 */
	public void setReminderDuration(int duration) {

	}

	public void setReminderType(int type) {

	}

	public void create(IDataStructure os) {

	}

	public IDataObject createChild(String name) {
		return null;
	}

	public IDataObject createChild(String name, String attr) {

		return null;
	}

	public IMigrator getMigrator() {

		return null;
	}

	public int getVersion() {

		return 0;
	}

	public void load(ISavedObject obj) {

	}

	public void save(ISavedObject obj, IDataObject parentObject) {

	}

}
