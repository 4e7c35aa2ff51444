/*
 * Carries only the ID of a removed calendar event, as a serializable object.
 */
package com.norbero.collaber.workspace.calendar.internal;

import java.io.Serializable;

public class CalendarEventRemoved implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Id;

	public CalendarEventRemoved(String eventId) {
		this.Id = eventId;
	}

}
