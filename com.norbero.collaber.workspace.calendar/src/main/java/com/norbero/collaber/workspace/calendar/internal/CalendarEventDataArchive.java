/*
 * Archive form of an event: subject, description, dates, repeat type, repeat flag and all-day
 * flag, on top of the superclass metadata. CalendarEvent's archive constructor reads these fields
 * back, except the repeat flag.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;

public class CalendarEventDataArchive  extends AbstractSpaceObjectMetadata {


	private static final long serialVersionUID = 1L;
	String desc;
	String subject;
	Date sDate;
	Date eDate;
	int repeatType;
	boolean repeat;
	boolean alldayEvent;
	

	public CalendarEventDataArchive(CalendarEvent event) {
		super(event);
		subject = event.getSubject();
		desc = event.getDescription();
		sDate = event.getStartingEventDate();
		eDate = event.getEndingingEventDate();
		repeat = event.isRepeat();
		repeatType = event.getRepeatType();
		alldayEvent = event.isAllDayEvent();
	}

}
