package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.util.Date;

import org.eclipse.swt.graphics.Point;

/**
 * Callbacks from the calendar views to the editor; points are display coordinates.
 */
public interface EventTableListener {

	/**
	 * null clears the selection.
	 */
	void eventSelected(ICalendarEvent event);

	void rightClickEvent(Point p);

	/**
	 * date is the day whose events are listed.
	 */
	void moreWidgetSelected(Point p, Date date);

	/**
	 * end may be null.
	 */
	void timeSelected(Date start, Date end);

	void eventHover(ICalendarEvent event, Point p);

	void eventDoubleClick(ICalendarEvent event, Point p);

	/**
	 * start and end are the new dates of the dragged occurrence, not of the stored event.
	 */
	void eventResized(ICalendarEvent event, Date start, Date end);
}
