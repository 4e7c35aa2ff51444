package com.norbero.collaber.workspace.calendar.ui;

import java.util.Calendar;

/**
 * Day helpers for the calendar views.
 */
public class CalenderUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	public static boolean isToday(Calendar cal) {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Number of the local day since 1 Jan 1970: consecutive days differ by one, across years too.
	 */
	public static int dayKey(Calendar cal) {
		// Adding the zone and DST offsets makes keys change at local midnight; floorDiv keeps days
		// before 1970 negative instead of rounding them toward zero.
		return (int) Math.floorDiv(cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET), DAY);
	}
}
