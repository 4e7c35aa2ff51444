/*
 * Callback contract for calendar changes; the three event callbacks get the changed event and the
 * contact who made the change.
 */
package com.norbero.collaber.workspace.calendar;

import com.norbero.collaber.core.IContact;

public interface ICalendarToolListener {
	
	public void eventAdded(ICalendarEvent event, IContact modifier);
	
	public void eventDeleted(ICalendarEvent event, IContact modifier);
	
	public void eventModified(ICalendarEvent event, String property, IContact modifier);
	
	public void toolModified(ICalendarTool tool, String property);

}
