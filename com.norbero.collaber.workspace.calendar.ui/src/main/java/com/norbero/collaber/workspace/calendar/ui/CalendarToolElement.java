/*
 * Exposes a calendar tool to scripts as a JavaScript object of class CalendarTool. The constructor
 * registers four methods as script functions and eventsCount as a property backed by
 * getEventsCount. Script calls land in the methods below, which forward to the wrapped tool.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

public class CalendarToolElement extends ToolElement {

	private ICalendarTool calendarTool;

	private static final long serialVersionUID = 1L;

	public CalendarToolElement(ICalendarTool tool) {
		super(tool);
		this.calendarTool = tool;
		
		String[] functions = { "addNewEvent", "removeEvent","createNewEvent","getEvent" };
		defineFunctionProperties(functions, CalendarToolElement.class,
				4);
		
		defineProperty("eventsCount", CalendarToolElement.class, 5);
		
	}
	public String getClassName() {
        return "CalendarTool";
    }
	public void addNewEvent(Object event) {
		ICalendarEvent calEvent=(ICalendarEvent)event;
		calendarTool.addNewEvent(calEvent);
	}

	/**
	 * Arguments that are not calendar events are ignored rather than rejected.
	 */
	public void removeEvent(Object event) {
		if(event instanceof ICalendarEvent)
		calendarTool.removeEvent((ICalendarEvent)event);
	}
	/**
	 * The event is filled in and then added to the tool, so the script gets back an event that is
	 * already stored. Dates arrive as strings and are parsed by Util.stringToDate.
	 */
	public Object createNewEvent(String subject, String description,
			boolean isAlldayEvent, String startingEventdate, 
			String endingEventDate, int repeatType) {
		ICalendarEvent event = calendarTool.createNewEvent();
		event.setSubject(subject);
		event.setDescription(description);
		event.setAllDayEvent(isAlldayEvent);
		
		event.setStartingEventDate(Util.stringToDate(startingEventdate));
		event.setEndingingEventDate(Util.stringToDate(endingEventDate));
		event.setRepeatType(repeatType);
		calendarTool.addNewEvent(event);
		
		return event;
	}

	
	public int getEventsCount()
	{
		return calendarTool.eventsCount();
	}
	
	/**
	 * The index goes straight into the array from getAllEvents, so a value outside 0 to
	 * eventsCount minus one throws.
	 */
	public Object getEvent(int index)
	{
		return calendarTool.getAllEvents()[index];
	}

}
