/*
 * Labelled relative date: each getDate call shifts the current time by a fixed amount of one
 * Calendar field.
 */
package com.norbero.collaber.workspace.toolfilter;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;

public class DateElement extends PlatformObject {

	private String label;
	private int calendarField;
	private int timeAmount;

	public DateElement(String string, int calendarField, int timeAmount) {
		this.label = string;
		this.calendarField = calendarField;
		this.timeAmount = timeAmount;
	}

	/**
	 * Recomputed on every call, so with DAY_OF_MONTH and -7 it means seven days before the moment
	 * of the call.
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.add(calendarField, timeAmount);
		return c.getTime();
	}

	@Override
	public String toString() {
		return label;
	}

}
