/*
 * Wraps a restore point as a Rhino scriptable object, so scripts see it under the class name
 * "RestorePoint".
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.workspace.backupagent.IRestorePoint;

import org.mozilla.javascript.ScriptableObject;

public class RestorePointElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IRestorePoint _rp;

	public RestorePointElement(IRestorePoint restorePoint) {
		_rp = restorePoint;
	}

	@Override
	public String getClassName() {
		return "RestorePoint";
	}

	public IRestorePoint getRestorePoint() {
		return _rp;
	}

}
