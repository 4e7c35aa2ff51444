/*
 * Holds a snapshot of a CalendarEvent's ID, subject, description, start and end dates, all-day
 * flag, repeat settings, location and access type, all read once in the constructor. Assigning new
 * values on the event later does not change these fields.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;

public class CalendarEventDetails extends AbstractSpaceObjectMetadata {
	String eventId;

	private static final long serialVersionUID = 1L;

	String description;

	boolean allDayEvent;

	Date eDate;

	Date sDate;

	String subject;

	int repeatType;

	byte repeatOn;

	int repeatInterval;

	Date repeatEndDate;

	/**
	 * The event is handed to the superclass constructor before any field is read from it.
	 */
	public CalendarEventDetails(CalendarEvent event) {
		super(event);
		eventId = event.getID();
		description = event.getDescription();
		eDate = event.getEndingingEventDate();
		sDate = event.getStartingEventDate();
		subject = event.getSubject();
		allDayEvent = event.isAllDayEvent();
		sDate = event.getStartingEventDate();
		eDate = event.getEndingingEventDate();
		allDayEvent = event.isAllDayEvent();
		repeatType = event.getRepeatType();
		repeatOn = event.getRepeatOn();
		repeatInterval = event.getRepeatInterval();
		repeatEndDate = event.getRepeatEndDate();
		repeatMonthlyBy = event.getRepeatMonthBy();
		location = event.getLocation();
		eventAccessType = event.getEventAccessType();
	}

	int repeatMonthlyBy;

	String location;

	int eventAccessType;
}
