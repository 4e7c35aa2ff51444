/*
 * Serializable snapshot of an event's editable fields plus its id, creator and modifier ids and
 * timestamps, sent as the payload of the modified command. The constructor reads everything
 * through the event's getters, so the dates are the copies those getters return. The event must
 * have a non-null last modifier and creator, because the constructor calls getID on both.
 */
package com.norbero.collaber.workspace.calendar.internal;

import java.io.Serializable;
import java.util.Date;

public class CalendarEventData implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	boolean allDayEvent;
	int repeatType;
	Date eDate;
	Date sDate;
	String subject;
	String eventId;
	String modifierId;
	String createrId;
	Date createdDate;
	Date lastModifiedDate;
	byte repeatOn;
	int repeatInterval;
	Date repeatEndDate;
	int repeatMonthlyBy;
	String location;
	int eventAccessType;

	public CalendarEventData(CalendarEvent event) {
		description = event.getDescription();
		eventId = event.getID();
		modifierId = event.getLastModifier().getID();
		createrId = event.getCreator().getID();
		createdDate = event.getCreatedDate();
		lastModifiedDate = event.getLastModifiedDate();
		sDate = event.getStartingEventDate();
		eDate = event.getEndingingEventDate();
		subject = event.getSubject();
		description = event.getDescription();
		allDayEvent = event.isAllDayEvent();
		repeatType = event.getRepeatType();
		repeatOn = event.getRepeatOn();
		repeatInterval = event.getRepeatInterval();
		repeatEndDate = event.getRepeatEndDate();
		repeatMonthlyBy = event.getRepeatMonthBy();
		location = event.getLocation();
		eventAccessType = event.getEventAccessType();
	}

	public String getEventId() {
		return eventId;
	}
}
