/*
 * Builds tool metadata listing the event details of a CalendarTool's public events.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;
import java.util.Iterator;

public class CalendarToolMetaData extends AbstractToolMetaData {
	private static final long serialVersionUID = 1L;
	public ArrayList<CalendarEventDetails> dataList = new ArrayList<CalendarEventDetails>();

	public CalendarToolMetaData(CalendarTool tool) {
		super(tool);
		// loadItems runs before tool.events is iterated. Only events whose isPublicEvent is true
		// get a details entry; the others are left out of dataList.
		tool.loadItems();
		Iterator<CalendarEvent> itr = tool.events.iterator();
		while (itr.hasNext()) {
			CalendarEvent ev = itr.next();
			if (ev.isPublicEvent()) {
				CalendarEventDetails data = ev.getEventDetails();
				dataList.add(data);
			}
		}
	}

}
