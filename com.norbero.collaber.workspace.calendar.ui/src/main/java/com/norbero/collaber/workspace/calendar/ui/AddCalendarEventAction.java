/*
 * Starts a new calendar event in the current calendar editor, at the editor's selected date or,
 * when nothing is selected, at the current time. setEditor must be called before run; until then
 * run does nothing.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.ICollaberEditor;

import java.util.Date;

import org.eclipse.jface.action.Action;

public class AddCalendarEventAction extends Action {
	
	private static final String ADD_EVENT="com.norbero.collaber.workspace.calendar.ui.addEvent";	
	private CalendarToolEditor activeEditor;
	
	public AddCalendarEventAction(String text) {
		super(text);
		setActionDefinitionId(ADD_EVENT);
		setText(text);
	}
	
	/**
	 * Only a CalendarToolEditor may be passed; any other editor fails the cast.
	 */
	public void setEditor(ICollaberEditor activeEditor) {
		this.activeEditor = (CalendarToolEditor) activeEditor;
	}
	
	public void run() {
		try {
			// This check also covers a missing editor, and any exception raised inside is printed
			// and swallowed.
			if(activeEditor instanceof CalendarToolEditor){
				CalendarToolEditor editor=activeEditor;
				Date selectedTime = editor.getSelectedDate();
				if(selectedTime==null){
					selectedTime=new Date(System.currentTimeMillis());
				}
				activeEditor.timeSelected(selectedTime, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
