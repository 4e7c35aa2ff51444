/*
 * Shows a form for a calendar event, filled from the event and from the start and end of the
 * occurrence it was opened on. updateEnablement turns fields on or off from the all-day box, the
 * repeat type and the until box, and runs at creation and on each change to these. okPressed
 * refuses an end before the start and writes every field back to the event. A new event is then
 * added to its tool, and an existing one is saved. Without the right to edit, the whole form and
 * the OK button are disabled.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The form to add or edit an event. It shows the start and end of the occurrence it was opened
 * on; on OK an edited event is moved by as much as these were changed and saved, a new one is
 * added to its calendar.
 */
public class CalendarEventDialog extends Dialog {

	private ICalendarEvent event;
	/**
	 * Dates of the occurrence shown, which for a repeating event may differ from the event's
	 * stored dates; okPressed measures the user's change against them.
	 */
	private Date shownStart;
	private Date shownEnd;
	/**
	 * Decides the title, whether edit rights are checked, whether dates are set directly or
	 * shifted, and whether OK adds or saves the event.
	 */
	private boolean isNew;
	private Text subject, location, description;
	private DatePickerCombo startDate, endDate, untilDate;
	private DateTime startTime, endTime;
	private Button allDay, untilCheck, isPublic, isPrivate;
	private Combo repeat, monthBy;
	private Spinner interval;
	/**
	 * One checkbox per weekday, index 0 Sunday to 6 Saturday, matching bit i of the event's
	 * repeat-on mask.
	 */
	private Button[] days = new Button[7];

	public CalendarEventDialog(Shell parentShell, ICalendarEvent event, Date start, Date end, boolean isNew) {
		super(parentShell);
		this.event = event;
		this.shownStart = start;
		this.shownEnd = end;
		this.isNew = isNew;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString(isNew ? "CalendarEventDialog.NewEvent" : "CalendarEventDialog.EditEvent"));
	}

	private Label label(Composite parent, String key) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("CalendarEventDialog." + key));
		return label;
	}

	/**
	 * Adds a label and a text that spans the remaining three of the four grid columns. A height of
	 * 0 keeps the natural height with no vertical grab, while a larger height grabs extra space
	 * with that hint. Null is shown as empty.
	 */
	private Text text(Composite parent, String key, String value, int style, int height) {
		label(parent, key);
		Text text = new Text(parent, SWT.BORDER | style);
		text.setText(value == null ? "" : value);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, height > 0, 3, 1);
		data.widthHint = 300;
		data.heightHint = height;
		text.setLayoutData(data);
		return text;
	}

	private DateTime time(Composite parent, Date date) {
		// A time-only field showing hour and minute, with seconds set to 0.
		DateTime time = new DateTime(parent, SWT.TIME | SWT.SHORT | SWT.BORDER);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		time.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
		return time;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns per row: a label, the date, the time and one extra cell such as the all-day
		// box.
		area.setLayout(new GridLayout(4, false));
		subject = text(area, "Subject", event.getSubject(), SWT.SINGLE, 0);
		location = text(area, "Location", event.getLocation(), SWT.SINGLE, 0);

		label(area, "Start");
		startDate = new DatePickerCombo(area, SWT.BORDER);
		startDate.setDate(shownStart);
		startTime = time(area, shownStart);
		allDay = new Button(area, SWT.CHECK);
		allDay.setText(Messages.getString("CalendarEventDialog.AllDay"));
		allDay.setSelection(event.isAllDayEvent());
		label(area, "End");
		endDate = new DatePickerCombo(area, SWT.BORDER);
		endDate.setDate(shownEnd);
		endTime = time(area, shownEnd);
		// An empty cell fills the fourth column of the end row, so the repeat row starts in the
		// first column.
		new Label(area, SWT.NONE);

		label(area, "Repeat");
		repeat = new Combo(area, SWT.READ_ONLY);
		// One entry per repeat type; the combo index is used directly as the type value both here
		// and in okPressed.
		for (int type = ICalendarEvent.REPEAT_NONE; type <= ICalendarEvent.REPEAT_YEARLY; type++) {
			repeat.add(Messages.getString("CalendarEventDialog.Repeat" + type));
		}
		// A negative repeat type selects REPEAT_NONE.
		repeat.select(Math.max(ICalendarEvent.REPEAT_NONE, event.getRepeatType()));
		label(area, "Every");
		interval = new Spinner(area, SWT.BORDER);
		// Selection, minimum 1, maximum 99, no digits, step 1 and page 10; an interval below 1
		// shows as 1.
		interval.setValues(Math.max(1, event.getRepeatInterval()), 1, 99, 0, 1, 10);

		label(area, "RepeatOn");
		Composite dayRow = new Composite(area, SWT.NONE);
		dayRow.setLayout(new RowLayout());
		dayRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		String[] names = new DateFormatSymbols().getShortWeekdays();
		Calendar cal = Calendar.getInstance();
		cal.setTime(shownStart);
		// With no repeat-on days stored, the weekday of the shown start is preselected: a Tuesday
		// gives DAY_OF_WEEK 3, so the mask is 1 << 2 = 4, which checks days[2].
		int mask = event.getRepeatOn() == 0 ? 1 << (cal.get(Calendar.DAY_OF_WEEK) - 1) : event.getRepeatOn();
		for (int i = 0; i < 7; i++) {
			days[i] = new Button(dayRow, SWT.CHECK);
			// getShortWeekdays is indexed by the Calendar day constants, which start at SUNDAY =
			// 1, so SUNDAY + i gives each name.
			days[i].setText(names[Calendar.SUNDAY + i]);
			days[i].setSelection((mask & (1 << i)) != 0);
		}
		label(area, "MonthBy");
		monthBy = new Combo(area, SWT.READ_ONLY);
		monthBy.add(Messages.getString("CalendarEventDialog.DayOfMonth"));
		monthBy.add(Messages.getString("CalendarEventDialog.DayOfWeek"));
		monthBy.select(event.getRepeatMonthBy() == ICalendarEvent.REPEAT_MONT_BY_DAYOFWEEK ? 1 : 0);
		untilCheck = new Button(area, SWT.CHECK);
		untilCheck.setText(Messages.getString("CalendarEventDialog.Until"));
		untilCheck.setSelection(!event.isRepeatForEver());
		untilDate = new DatePickerCombo(area, SWT.BORDER);
		// A series with no end starts the until field at the shown end date.
		untilDate.setDate(event.isRepeatForEver() ? shownEnd : event.getRepeatEndDate());

		label(area, "Access");
		Composite access = new Composite(area, SWT.NONE);
		access.setLayout(new RowLayout());
		access.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		isPublic = new Button(access, SWT.RADIO);
		isPublic.setText(Messages.getString("CalendarEventDialog.Public"));
		isPublic.setSelection(event.getEventAccessType() != ICalendarEvent.PRIVATE_EVENT);
		isPrivate = new Button(access, SWT.RADIO);
		isPrivate.setText(Messages.getString("CalendarEventDialog.Private"));
		isPrivate.setSelection(!isPublic.getSelection());
		description = text(area, "Description", event.getDescription(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 80);

		SelectionAdapter update = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		allDay.addSelectionListener(update);
		repeat.addSelectionListener(update);
		untilCheck.addSelectionListener(update);
		// Sets the initial state from the loaded values before any user change.
		updateEnablement();
		// without the right to edit the event the form is only shown
		area.setEnabled(isNew || event.canResize());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The button bar is not inside the dialog area, so disabling the area leaves OK active
		// unless it is disabled here too.
		getButton(OK).setEnabled(isNew || event.canResize());
	}

	private void updateEnablement() {
		int type = repeat.getSelectionIndex();
		startTime.setEnabled(!allDay.getSelection());
		endTime.setEnabled(!allDay.getSelection());
		interval.setEnabled(type != ICalendarEvent.REPEAT_NONE);
		for (Button day : days) {
			day.setEnabled(type == ICalendarEvent.REPEAT_WEEKLY);
		}
		monthBy.setEnabled(type == ICalendarEvent.REPEAT_MONTLY);
		untilCheck.setEnabled(type != ICalendarEvent.REPEAT_NONE);
		untilDate.setEnabled(type != ICalendarEvent.REPEAT_NONE && untilCheck.getSelection());
	}

	/**
	 * The day of date with the time of the field; all-day events run from 0:00 to 23:59.
	 */
	private Date combine(Date date, DateTime time, boolean end) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean whole = time == null || allDay.getSelection();
		// A null time, used for the until date, or an all-day event gives whole-day bounds: 0:00
		// for a start and 23:59 for an end, with seconds and milliseconds cleared.
		cal.set(Calendar.HOUR_OF_DAY, whole ? (end ? 23 : 0) : time.getHours());
		cal.set(Calendar.MINUTE, whole ? (end ? 59 : 0) : time.getMinutes());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@Override
	protected void okPressed() {
		Date start = combine(startDate.getDate(), startTime, false);
		Date end = combine(endDate.getDate(), endTime, true);
		// Equal start and end are accepted; only an end strictly before the start shows the error
		// and keeps the dialog open.
		if (end.before(start)) {
			MessageDialog.openError(getShell(), Messages.getString("CalendarEventDialog.Error"),
					Messages.getString("CalendarEventDialog.EndBeforeStart"));
			return;
		}
		int type = repeat.getSelectionIndex();
		event.setSubject(subject.getText().trim());
		event.setLocation(location.getText().trim());
		event.setDescription(description.getText());
		event.setAllDayEvent(allDay.getSelection());
		if (isNew) {
			event.setStartingEventDate(start);
			event.setEndingingEventDate(end);
		} else {
			// the shown dates may be those of a later occurrence: the series moves by the change
			event.setStartingEventDate(new Date(event.getStartingEventDate().getTime() + start.getTime() - shownStart.getTime()));
			event.setEndingingEventDate(new Date(event.getEndingingEventDate().getTime() + end.getTime() - shownEnd.getTime()));
		}
		event.setRepeatType(type);
		event.setRepeatInterval(interval.getSelection());
		// Types from REPEAT_WEEKDAYS to REPEAT_TUE_THU keep the event's current weekday setting.
		if (type < ICalendarEvent.REPEAT_WEEKDAYS || type > ICalendarEvent.REPEAT_TUE_THU) {
			// clears the weekdays
			event.setRepeatWeeklyOn(0);
		}
		if (type == ICalendarEvent.REPEAT_WEEKLY) {
			for (int i = 0; i < 7; i++) {
				if (days[i].getSelection()) {
					// Called once per checked box, with the Calendar constant of that day.
					event.setRepeatWeeklyOn(Calendar.SUNDAY + i);
				}
			}
		}
		// The month-by choice is stored whatever the repeat type.
		event.setRepeatBy(monthBy.getSelectionIndex() == 1 ? ICalendarEvent.REPEAT_MONT_BY_DAYOFWEEK
				: ICalendarEvent.REPEAT_MONT_BY_DAYOFMONT);
		// The until date applies only to a repeating series with the box checked; it ends at 23:59
		// of the chosen day, and otherwise null is stored.
		event.setRepeatUntil(type != ICalendarEvent.REPEAT_NONE && untilCheck.getSelection()
				? combine(untilDate.getDate(), null, true) : null);
		event.setEventAccessType(isPublic.getSelection() ? ICalendarEvent.PUBLIC_EVENT : ICalendarEvent.PRIVATE_EVENT);
		if (isNew) {
			// A new event reaches its tool only after every field is set.
			event.getTool().addNewEvent(event);
		} else {
			event.save();
		}
		// Closes the dialog with OK; this is skipped when the dates are refused.
		super.okPressed();
	}
}
