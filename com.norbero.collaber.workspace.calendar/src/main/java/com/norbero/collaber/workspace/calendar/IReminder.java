/*
 * Reminder settings: a type, popup or email by these constants, and a duration.
 */
package com.norbero.collaber.workspace.calendar;

public interface IReminder {
	
	public static final int REMINDER_TYPE_POPUP = 1;
	public static final int REMINDER_TYPE_EMAIL = 2;
	
	int getReminderType();
	
	int getReminderDuration();
	
	void setReminderType(int type);
	
	void setReminderDuration(int duration);

}
