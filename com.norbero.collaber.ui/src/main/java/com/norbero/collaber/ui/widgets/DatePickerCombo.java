/*
 * Wraps an SWT DateTime drop-down in a composite and keeps its own Date alongside it. A pick in
 * the DateTime rebuilds that Date from the chosen year, month and day, then fires SWT.Selection
 * from the composite, so listeners added through addSelectionListener receive it. setDate stores
 * the date and moves the DateTime to it.
 */
package com.norbero.collaber.ui.widgets;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A date field with a drop-down calendar. getDate is null until a date is set or picked; picking
 * a day notifies the selection listeners.
 */
public class DatePickerCombo extends Composite {

	private final DateTime dateTime;
	private Date date;

	public DatePickerCombo(Composite parent, int style) {
		// Only the BORDER bit of the caller's style reaches the composite; every other bit is
		// dropped.
		super(parent, style & SWT.BORDER);
		setLayout(new FillLayout());
		dateTime = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM);
		dateTime.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The time of day of the previous date is kept.
				Calendar calendar = Calendar.getInstance();
				if (date != null) {
					calendar.setTime(date);
				}
				// DateTime months are 0-based like Calendar months, so the month passes through
				// unchanged.
				calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
				date = calendar.getTime();
				Event e = new Event();
				e.widget = DatePickerCombo.this;
				notifyListeners(SWT.Selection, e);
			}
		});
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// With a null date the calendar still holds the current time, so the widget shows today
		// while getDate stays null.
		dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, new TypedListener(listener));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateTime.setEnabled(enabled);
	}
}
