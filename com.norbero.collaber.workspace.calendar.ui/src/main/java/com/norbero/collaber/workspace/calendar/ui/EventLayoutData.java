/*
 * Pairs a start and an end Date; the constructor stores both references as given.
 */
package com.norbero.collaber.workspace.calendar.ui;

import java.util.Date;

public class EventLayoutData {

	Date start;
	Date end;

	public EventLayoutData(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

}
