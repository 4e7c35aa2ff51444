/*
 * Wraps one calendar tool as the workbench editor input for the calendar editor and lets the
 * workbench restore it later. Equality and hash code come from the wrapped tool, so two inputs for
 * the same tool count as the same editor input. saveState writes the tool, space and account IDs,
 * and getFactoryId names CalendarEditorInputFactory, which reads them back.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * <pre>
 * Editor Input
 * </pre>
 */
public class CalendarEditorInput implements IEditorInput, ICollaberEditorInput,
		IPersistableElement {

	private ICalendarTool tool;

	public boolean equals(Object obj) {
		if (obj instanceof CalendarEditorInput) {
			return tool.equals(((CalendarEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	public CalendarEditorInput(ICalendarTool tool) {
		this.tool = tool;
	}

	/**
	 * Always true; the input is never checked against the tool's current state.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return CalendarUIImages.CALENDAR_TOOL;

	}

	public String getName() {
		return tool.getName();
	}

	public IPersistableElement getPersistable() {
		return this;
	}

	public String getToolTipText() {
		return getName();
	}

	/**
	 * Only the persistable view is offered; any other adapter type yields null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	public Object getObject() {
		return tool;
	}

	public String getFactoryId() {
		return CalendarEditorInputFactory.ID;
	}

	/**
	 * The key names must match those read in CalendarEditorInputFactory.createElement, and the
	 * tool must have a space, an identity and an account, or this chain of calls fails.
	 */
	public void saveState(IMemento memento) {
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();

		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	public String getEditorID() {
		return "com.norbero.collaber.workspace.calendareditor";
	}

}
