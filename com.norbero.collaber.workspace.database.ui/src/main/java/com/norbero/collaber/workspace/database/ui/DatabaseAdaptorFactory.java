/*
 * Adapter factory that gives database tools, tables and records their UI and script views.
 * Requests for the three UI adapter types resolve to one of two adapter instances held by the
 * factory. Editor-input and Rhino Scriptable requests build a new wrapper on every call.
 * registerAdapters installs one new factory for all three model interfaces through the platform
 * adapter manager.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class DatabaseAdaptorFactory implements IAdapterFactory {

	/**
	 * Shared by every table or tool adapted through this factory instance.
	 */
	private DatabaseToolUIAdapter databaseToolUIAdapter = new DatabaseToolUIAdapter();
	private DatabaseUIAdapter databaseUIAdapter = new DatabaseUIAdapter();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// Tables get the table adapter and tools the tool adapter; records have none.
			if (adaptableObject instanceof ITable) {
				return databaseUIAdapter ;
			} else if (adaptableObject instanceof IDatabaseTool) {
				return databaseToolUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof IDatabaseTool) {
				return new DatabaseEditorInput((IDatabaseTool) adaptableObject);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IDatabaseTool) {
				return new DatabaseToolElement((IDatabaseTool) adaptableObject);
			} else if (adaptableObject instanceof ITable) {
				return new DatabaseTableElement((ITable) adaptableObject);
			} else if (adaptableObject instanceof ITableRecord) {
				return new DatabaseRecordElement((ITableRecord) adaptableObject);
			}
		}
		// Reached for unsupported pairs, such as editor input requested for a table.
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, ICollaberEditorInput.class,
				Scriptable.class };
	}

	public static void registerAdapters() {
		DatabaseAdaptorFactory factory = new DatabaseAdaptorFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, ITable.class);
		manager.registerAdapters(factory, IDatabaseTool.class);
		manager.registerAdapters(factory, ITableRecord.class);
	}
}
