/*
 * Wraps one calendar event as a Rhino scriptable object whose script properties map onto
 * bean-style getter and setter pairs of this class, each of which passes through to the wrapped
 * event. The constructor registers the properties and the save function on the instance itself, so
 * they exist as soon as it is built. Date fields cross as strings through Util, while property
 * writes change the wrapped event at once and save hands off to the event's own save.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import org.mozilla.javascript.ScriptableObject;

/**
 * Exposes a calendar event to Rhino scripts as a "CalendarEvent" object.
 */
public class CalendarEventElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Every script property reads or writes this event, and it is assigned only in the
	 * constructor.
	 */
	private ICalendarEvent _calendarEvent;

	/**
	 * Rhino reports this name as the object's class on the script side.
	 */
	public String getClassName() {
		return "CalendarEvent";
	}

	/**
	 * Returns the wrapped event itself; it is not registered as a script property.
	 */
	public ICalendarEvent getCalendar() {
		return _calendarEvent;
	}

	public CalendarEventElement(ICalendarEvent obj) {
		_calendarEvent = obj;

		// Rhino resolves each listed name to a public method of this class, so "save" maps to
		// save() below.
		String[] functions = { "save" };
		// Attribute 4 is ScriptableObject.PERMANENT: scripts cannot delete the function.
		defineFunctionProperties(functions, CalendarEventElement.class, 4);

		// Attribute 5 is READONLY plus PERMANENT, so these audit fields are get-only from scripts.
		defineProperty("id", CalendarEventElement.class, 5);
		defineProperty("creator", CalendarEventElement.class, 5);
		defineProperty("createdDate", CalendarEventElement.class, 5);
		defineProperty("lastModifiedDate", CalendarEventElement.class, 5);
		defineProperty("lastModifier", CalendarEventElement.class, 5);
		
		// Rhino locates the getter and setter by bean naming, for example "subject" uses
		// getSubject and setSubject.
		defineProperty("subject", CalendarEventElement.class, 4);
		defineProperty("description", CalendarEventElement.class, 4);
		// Location is read through getLocation and written through setLocation.
		defineProperty("location", CalendarEventElement.class, 4);
		defineProperty("repeatType", CalendarEventElement.class, 4);
		defineProperty("startingEventDate", CalendarEventElement.class,4);
		// Rhino finds getEndingEventDate and setEndingEventDate by bean naming.
		defineProperty("endingEventDate", CalendarEventElement.class,4);
		// Read through getIsAllDayEvent and written through setIsAllDayEvent.
		defineProperty("isAllDayEvent", CalendarEventElement.class,4);
		defineProperty("repeatWeeklyOn", CalendarEventElement.class, 4);
		defineProperty("repeatInterval", CalendarEventElement.class, 4);
		defineProperty("repeatEndDate", CalendarEventElement.class, 4);
		defineProperty("repeatMonthBy", CalendarEventElement.class, 4);
		defineProperty("eventAccessType", CalendarEventElement.class, 4);

	}
	
	/**
	 * The access type passes through as a plain int with no range check here.
	 */
	public int getEventAccessType() {
		return this._calendarEvent.getEventAccessType();
	}
	
	public void setEventAccessType(int eventType) {
		this._calendarEvent.setEventAccessType(eventType);
	}
	
	/**
	 * Takes an int, but the getter returns a byte from getRepeatOn.
	 */
	public void setRepeatWeeklyOn(int dayOfWeek) {
		this._calendarEvent.setRepeatWeeklyOn(dayOfWeek);
	}
	
	public byte getRepeatWeeklyOn() {
		return this._calendarEvent.getRepeatOn();
	}
	
	public int getRepeatInterval() {
		return this._calendarEvent.getRepeatInterval();
	}
	
	public void setRepeatInterval(int interval) {
		this._calendarEvent.setRepeatInterval(interval);
	}
	
	public String getLocation() {
		return this._calendarEvent.getLocation();
	}
	
	public void setLocation(String location) {
		this._calendarEvent.setLocation(location);
	}
	
	public String getDescription() {
		return _calendarEvent.getDescription();
	}

	public String getSubject() {
		return _calendarEvent.getSubject();
	}

	public int getRepeatType() {
		return _calendarEvent.getRepeatType();
	}

	public void setSubject(String sub) {
		_calendarEvent.setSubject(sub);
	}

	public void setDescription(String eventString) {
		_calendarEvent.setDescription(eventString);
	}

	public void setRepeatType(int repeatType) {
		_calendarEvent.setRepeatType(repeatType);
	}
	
	/**
	 * Dates cross the script boundary as strings, converted by Util in both directions.
	 */
	public String getStartingEventDate() {
		// The start date goes through Util.dateToString with no null check, unlike
		// getRepeatEndDate.
		return Util.dateToString(_calendarEvent.getStartingEventDate());
	}


	public String getEndingEventDate() {
		return Util.dateToString(_calendarEvent.getEndingingEventDate());
	}

	public void setStartingEventDate(String sdate) {
		 _calendarEvent.setStartingEventDate(Util
				.stringToDate(sdate));
	}

	/**
	 * This setter with the doubled "ing" does the conversion, and setEndingEventDate forwards to
	 * it so Rhino's bean lookup for "endingEventDate" finds a setter.
	 */
	public void setEndingingEventDate(String edate) {
		_calendarEvent.setEndingingEventDate(Util
				.stringToDate(edate));
	}

	public void setEndingEventDate(String edate) {
		setEndingingEventDate(edate);
	}

	/**
	 * Gives the "isAllDayEvent" property a setter by name and forwards to setAllDayEvent.
	 */
	public void setIsAllDayEvent(boolean allDay) {
		setAllDayEvent(allDay);
	}

	/**
	 * A missing repeat end date stays null for scripts instead of reaching Util.
	 */
	public String getRepeatEndDate() {
		return _calendarEvent.getRepeatEndDate() == null ? null : Util
				.dateToString(_calendarEvent.getRepeatEndDate());
	}

	/**
	 * Assigning null from a script clears the end date: setRepeatUntil(null) is called and Util is
	 * skipped.
	 */
	public void setRepeatEndDate(String date) {
		_calendarEvent.setRepeatUntil(date == null ? null : Util.stringToDate(date));
	}

	public int getRepeatMonthBy() {
		return _calendarEvent.getRepeatMonthBy();
	}

	/**
	 * Reads go through getRepeatMonthBy, but writes go through setRepeatBy.
	 */
	public void setRepeatMonthBy(int repeatBy) {
		_calendarEvent.setRepeatBy(repeatBy);
	}

	public boolean getIsAllDayEvent(){
		return _calendarEvent.isAllDayEvent();
		
	}
	public boolean getIsRepeat() {
		return _calendarEvent.isRepeat();
	}

	

	public String getId() {
		return _calendarEvent.getID();
	}
	public void setAllDayEvent(boolean selection)
	{
		_calendarEvent.setAllDayEvent(selection);
	}
	/**
	 * Creator and lastModifier are returned without conversion, unlike the date fields, which
	 * become strings.
	 */
	public Object getCreator() {
        return _calendarEvent.getCreator();
    }
	 public String getCreatedDate() {
	        return Util.dateToString(_calendarEvent.getCreatedDate());
	    }
    public String getLastModifiedDate() {
        return Util.dateToString(_calendarEvent.getLastModifiedDate());
    }
    public Object getLastModifier() {
        return _calendarEvent.getLastModifier();
    }
	/**
	 * This is the only function scripts can call, and it forwards to the wrapped event's save.
	 */
	public void save() {
		_calendarEvent.save();
	}
}
