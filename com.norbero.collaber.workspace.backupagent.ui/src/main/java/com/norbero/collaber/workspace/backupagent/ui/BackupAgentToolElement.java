/*
 * Exposes a backup tool to Rhino scripts as the BackupTool class, adding restore-point functions
 * and a restorePointCount property to what ToolElement already provides.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import java.util.Date;

public class BackupAgentToolElement extends ToolElement {

	private static final long serialVersionUID = 1L;
	private final IBackupTool backuptool;

	public BackupAgentToolElement(IBackupTool tool) {
		super(tool);
		this.backuptool = tool;
		String[] functions = { "getRestorePointByIndex", "createRestorePoint",
				"addRestorePoint", "deleteRestorePoint" };
		// Rhino looks up each listed name as a public method of this class, so renaming one of
		// these methods breaks its script function.
		defineFunctionProperties(functions, BackupAgentToolElement.class, 4);
		// Rhino finds the getter for restorePointCount by name, so the property is read through
		// getRestorePointCount.
		defineProperty("restorePointCount", BackupAgentToolElement.class, 5);
	}

	@Override
	public String getClassName() {
		return "BackupTool";
	}

	public int getRestorePointCount() {
		return backuptool.getRestorePoints().length;
	}

	public Object getRestorePointByIndex(int index) {
		// An index outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
		return backuptool.getRestorePoints()[index];
	}

	public Object createRestorePoint(String name, String date) {
		Date reqDate = Util.stringToDate(date);
		return backuptool.createRestorePoint(name, reqDate);
	}

	public void addRestorePoint(Object rp) {
		// Scripts may pass the RestorePointElement wrapper or a raw IRestorePoint; the wrapper is
		// unwrapped first, and any other type fails the cast.
		if (rp instanceof RestorePointElement) {
			IRestorePoint rp1 = ((RestorePointElement) rp).getRestorePoint();
			backuptool.addRestorePoint(rp1);
		} else {
			backuptool.addRestorePoint((IRestorePoint) rp);
		}
	}

	public void deleteRestorePoint(Object rp) {
		// Same unwrapping as in addRestorePoint.
		if (rp instanceof RestorePointElement) {
			IRestorePoint rp1 = ((RestorePointElement) rp).getRestorePoint();
			backuptool.deleteRestorePoint(rp1);
		} else {
			backuptool.deleteRestorePoint((IRestorePoint) rp);
		}
	}
}
