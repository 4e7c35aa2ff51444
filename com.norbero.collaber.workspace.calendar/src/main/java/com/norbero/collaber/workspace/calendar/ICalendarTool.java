package com.norbero.collaber.workspace.calendar;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

import java.util.Date;

public interface ICalendarTool extends ITool, ITagableObject {

	/**
	 * Weekday bit flags, one bit each so they can be ORed into a byte mask; for example MONDAY |
	 * WEDNESDAY | FRIDAY = 2 + 8 + 32 = 42. SATURDAY is 64, the highest bit that fits in a
	 * positive byte.
	 */
	static final int NONE = 0;
	static final int SUNDAY = 1;
	static final int MONDAY = 2;
	static final int TUESDAY = 4;
	static final int WEDNESDAY = 8;
	static final int TURSDAY = 16;
	static final int FRIDAY = 32;
	static final int SATURDAY = 64;
	
	/**
	 * Event removal options.
	 */
	static final int REMOVE_THIS_INSTANCE = 5;
	/**
	 * Removal modes for removeEvent(event, removeType); their values 5 to 7 sit apart from the day
	 * flags above.
	 */
	static final int REMOVE_ALL_EVENTS = 6;
	static final int REMOVE_ALL_FOLLOWING = 7;
	
	String TEMPLATE = "CalendarTool";

	/**
	 * Permission keys looked up through the tool; an event edit passes with EDIT_ANY, or with
	 * EDIT_OWN when the member owns the event.
	 */
	public static final String PERMISSION_ADD_EVENT = new String(
			"PERMISSION_ADD_EVENT");

	public static final String PERMISSION_DELETE_OWN_EVENT = new String(
			"PERMISSION_DELETE_OWN_EVENT");

	public static final String PERMISSION_DELETE_ANY_EVENT = new String(
			"PERMISSION_DELETE_ANY_EVENT");

	public static final String PERMISSION_EDIT_OWN_EVENT = new String(
			"PERMISSION_EDIT_OWN_EVENT");

	public static final String PERMISSION_EDIT_ANY_EVENT = new String(
			"PERMISSION_EDIT_ANY_EVENT");

	public static final String ALERT_CALENDAR_EVENT_REMOVED = "com.norbero.collaber.workSpace.calendarTool.calendarEventRemoved";

	public static final String ALERT_CALENDAR_NEW_EVENT_ADDED = "com.norbero.collaber.workSpace.calendarTool.newCalendarEventAdded";

	public static final String PROPERTY_CALENDAR_EVENT = "calendarevent";

	/**
	 * Adds a new event to the calendar tool.
	 * 
	 * @param event
	 *            the new event to add.
	 */
	public void addNewEvent(ICalendarEvent event);

	/**
	 * Removes an event from the calendar tool.
	 * 
	 * @param event
	 *            the event to remove.
	 */
	public void removeEvent(ICalendarEvent event);

	/**
	 * Removes an event from the Calendar Tool with specified type.
	 */
	public void removeEvent(ICalendarEvent event, int removeType);

	/**
	 * Returns all the events that are currently in this calendar within the
	 * range of fromDate to toDate.
	 * 
	 * @param fromDate
	 *            date to retrieve events starting from.
	 * @param toDate
	 *            date to retrieve events uptil.
	 * @return the events that exist in the given period.
	 */
	public ICalendarEvent[] getEvents(Date fromDate, Date toDate);

	/**
	 * Returns all the events present in this calendar
	 */
	public ICalendarEvent[] getAllEvents();

	/**
	 * Creates and returns an new event that can be added to this calendar tool.
	 * 
	 * @return new event.
	 */
	public ICalendarEvent createNewEvent();

	/**
	 * Adds the given calendar listener to this calendar tool. The given
	 * listener will be notified when ever there is a change to this tool.
	 * 
	 * @param listener
	 *            the listener to be added to this calendar tool.
	 */
	public void addCalendarToolListener(ICalendarToolListener listener);

	/**
	 * Removes the given calendar listener from this calendar tool.
	 * 
	 * @param listener
	 *            the listener to be removed from this calendat tool.
	 */
	public void removeCalendarToolListener(ICalendarToolListener listener);

	/**
	 * Returns the number of events present in this calendar
	 */
	public int eventsCount();
	
	/**
	 * Returns an event copied from the given one.
	 */
	public ICalendarEvent copyEvent(ICalendarEvent newEvent);

}
