/*
 * Declares the contract for one calendar entry: subject, description, location, start and end
 * dates, an all-day flag, repeat settings, public or private access, saving, and the tool that
 * owns the entry. Repeat settings combine several values: a repeat type, an interval, an optional
 * end date, a weekday bit mask from getRepeatOn and a month mode from getRepeatMonthBy.
 */
package com.norbero.collaber.workspace.calendar;

import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

import java.util.Date;

public interface ICalendarEvent extends ITagableObject, IReadable,
		ICreatedObject, IModifiableObject, IHideableObject {

	public static final String ALERT_EVENT_MODIFIED = "com.norbero.collaber.workSpace.calendarTool.calendarEvent.eventModified";
	public static final String PROPERTY_CONTENT = "content";

	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_DAILY = 1;
	public static final int REPEAT_WEEKDAYS = 2;
	public static final int REPEAT_MON_WED_FRI = 3;
	public static final int REPEAT_TUE_THU = 4;
	public static final int REPEAT_WEEKLY = 5;
	public static final int REPEAT_MONTLY = 6;
	public static final int REPEAT_YEARLY = 7;
	/**
	 * Access-type values for setEventAccessType and getEventAccessType. They share numbers with
	 * the repeat types above, so only the method they are passed to tells the two groups apart.
	 */
	public static final int PUBLIC_EVENT = 1;
	public static final int PRIVATE_EVENT = 2;
	/**
	 * Month modes for setRepeatBy and getRepeatMonthBy, not repeat types, although 3 and 4 are
	 * also REPEAT_MON_WED_FRI and REPEAT_TUE_THU.
	 */
	public static final int REPEAT_MONT_BY_DAYOFMONT = 3;
	public static final int REPEAT_MONT_BY_DAYOFWEEK = 4;

	String getDescription();

	String getSubject();

	int getRepeatType();

	void setSubject(String subject);

	void setDescription(String description);

	void setRepeatType(int repeatType);

	Date getStartingEventDate();

	Date getEndingingEventDate();

	void setStartingEventDate(Date startDate);

	void setEndingingEventDate(Date endDate);

	boolean isAllDayEvent();

	boolean isRepeat();

	String getID();

	void save();

	void setAllDayEvent(boolean allDayEvent);

	ICalendarTool getTool();

	boolean isNew();

	boolean isMultiDayEvent();

	boolean canResize();

	void setLocation(String location);

	void setRepeatInterval(int interval);

	void setRepeatBy(int repeatBy);

	void setRepeatUntil(Date endDate);

	void setEventAccessType(int accessType);

	int getRepeatInterval();

	boolean isRepeatForEver();

	public Date getRepeatEndDate();

	/**
	 * Bit mask built from the day flags in ICalendarTool, SUNDAY = 1 through SATURDAY = 64.
	 */
	byte getRepeatOn();

	boolean isPublicEvent();

	void setRepeatWeeklyOn(int day);

	int getRepeatMonthBy();

	String getLocation();

	int getEventAccessType();

}
