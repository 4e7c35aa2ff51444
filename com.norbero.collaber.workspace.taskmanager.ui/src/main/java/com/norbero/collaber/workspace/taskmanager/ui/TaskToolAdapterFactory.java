/*
 * Adapts ITask and ITaskTool objects to UI, editor input and script types. registerAdapters
 * installs one factory for both model types with the platform adapter manager, after which
 * getAdapter chooses a result by requested type and object kind. The two UI adapters are created
 * once per factory and shared by all adapted objects. Editor inputs and script elements are
 * created new on each call.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class TaskToolAdapterFactory implements IAdapterFactory {

	private TaskToolUIAdapter taskToolUIAdapter = new TaskToolUIAdapter();
	private TaskUIAdapater taskUIAdapter = new TaskUIAdapater();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// All three UI adapter types share one answer; any object that is not an ITask gets the
		// tool UI adapter.
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof ITask) {
				return taskUIAdapter;
			}
			return taskToolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class) {
			// Only a tool gets an editor input; a task asking for one falls through to null.
			if (adaptableObject instanceof ITaskTool) {
				ITaskTool tool = (ITaskTool) adaptableObject;
				return new TaskToolEditorInput(tool);
			}
		} else if (adapterType == Scriptable.class) {
			// For scripting, tools and tasks each get a new wrapper element.
			if (adaptableObject instanceof ITaskTool) {
				ITaskTool tool = (ITaskTool) adaptableObject;
				return new TaskToolElement(tool);
			} else if (adaptableObject instanceof ITask) {
				return new CollaberTaskElement((ITask) adaptableObject);
			}
		}
		// Any unsupported type or object combination returns null.
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// This must list every type getAdapter can answer, so that the adapter manager routes
		// those requests here.
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

	public static void registerAdapters() {
		TaskToolAdapterFactory factory = new TaskToolAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, ITask.class);
		manager.registerAdapters(factory, ITaskTool.class);
	}
}
