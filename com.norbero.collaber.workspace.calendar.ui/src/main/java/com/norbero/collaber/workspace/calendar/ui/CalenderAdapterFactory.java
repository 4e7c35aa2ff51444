/*
 * Adapter factory that connects calendar events and tools to the workbench, the editor framework
 * and the scripting engine. registerAdapters must run before Platform adapter lookups on these
 * types return anything; after that, getAdapter answers each request by the type asked for.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

/**
 * <pre>
 * Factory class to create Adaptable objects for Calendar classes
 * </pre>
 */
public class CalenderAdapterFactory implements IAdapterFactory {

	public static void registerAdapters() {
		CalenderAdapterFactory factory = new CalenderAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, ICalendarEvent.class);
		manager.registerAdapters(factory, ICalendarTool.class);
	}

	/**
	 * One shared instance of each UI adapter serves every object, so the adapters must not keep
	 * per-object state.
	 */
	private CalendarEventUiAdapter calendarEventUIAdapter = new CalendarEventUiAdapter();
	private CalendarToolUIAdapter calendarToolUIAdapter = new CalendarToolUIAdapter();

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// Any object that is not an event gets the tool adapter.
			if (adaptableObject instanceof ICalendarEvent) {
				return calendarEventUIAdapter;
			} else {
				return calendarToolUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof ICalendarTool) {
				ICalendarTool tool = ((ICalendarTool) adaptableObject);
				return new CalendarEditorInput(tool);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof ICalendarTool) {
				return new CalendarToolElement((ICalendarTool) adaptableObject);
			} else if (adaptableObject instanceof ICalendarEvent) {
				return new CalendarEventElement((ICalendarEvent) adaptableObject);
			}
		}
		return null;
	}

	/**
	 * This list must stay in step with the types handled in getAdapter.
	 */
	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}
}
