/*
 * Rebuilds a CalendarEditorInput from the IDs saved by CalendarEditorInput.saveState. It finds the
 * account by ID, takes that account's default identity, looks up the space and then the tool in
 * it. It returns null when any step finds nothing, and then the editor is not restored.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class CalendarEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.workspace.calendar.editorinputfactory";

	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");

		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The space found is taken to be a work space, and the tool found is taken to
					// be a calendar tool.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new CalendarEditorInput((ICalendarTool) tool);
					}
				}
			}
		}
		return null;
	}
}
