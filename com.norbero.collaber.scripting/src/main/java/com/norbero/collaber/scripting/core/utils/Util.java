/*
 * Static helpers that convert between strings and Date values. The parsers return null when the
 * number or format parse fails.
 */
package com.norbero.collaber.scripting.core.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Util {

	// Expects the date as day/month/year.
	public static Date stringToDate(String date) {
		try {
			Calendar c = Calendar.getInstance();
			String[] result = date.split("/");
			int year = Integer.valueOf(result[2]);
			// Calendar months count from zero, so 5/3/2020 gives month 2, March. The time of day
			// stays at the current time.
			int month = Integer.valueOf(result[1]) - 1;
			int day = Integer.valueOf(result[0]);
			c.set(year, month, day);
			return c.getTime();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date stringToTime(String date) {
		try {
			// Uses the default locale's short date and time style.
			return DateFormat.getInstance().parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String dateToString(Date date) {
		return date.toString();
	}

}
