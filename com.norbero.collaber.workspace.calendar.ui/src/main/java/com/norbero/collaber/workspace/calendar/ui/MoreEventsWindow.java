/*
 * Opens a borderless JFace pop-up shell that lists the given calendar events for one date.
 * createContents fills it with a MoreEventsControl, registers the editor as that control's
 * listener, and adds each event in the public or the private colour. The shell closes itself as
 * soon as it loses activation. setLocation must be called before open, because getInitialLocation
 * returns the stored point.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.util.Date;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MoreEventsWindow extends Window {
	private ICalendarEvent[] events;
	private MoreEventsControl control;
	private Point pt;
	private Date startDate;
	private CalendarToolEditor editor;
	private RGB rgbPrivate = null;
	private RGB rgbPublic = null;

	protected MoreEventsWindow(CalendarToolEditor calendarToolEditor,
			Shell parentShell, ICalendarEvent[] events, Date date) {
		super(parentShell);
		this.editor = calendarToolEditor;
		this.startDate = date;
		setShellStyle(SWT.NO_TRIM);
		this.events = events;

	}

	@Override
	protected Control createContents(Composite parent) {
		rgbPublic = new RGB(101, 173, 137);
		rgbPrivate = new RGB(100, 175, 255);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		control = new MoreEventsControl(parent, SWT.BORDER);
		control.addEventTableListener(editor);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The date is set before any items are added, so the header has a value by the first
		// paint.
		control.setDate(startDate);
		// The colour is chosen for each event: public events get rgbPublic and all others
		// rgbPrivate.
		for (ICalendarEvent ev : events) {
			if (ev.isPublicEvent()) {
				control.addEvents(ev, rgbPublic);
			} else {
				control.addEvents(ev, rgbPrivate);
			}
		}
		return parent;
	}

	@Override
	public boolean close() {
		if (control != null) {
			// Event rows are disposed before their parent control, and then JFace closes the
			// shell.
			Control[] children = control.getChildren();
			for (Control c : children) {
				c.dispose();
			}
			control.dispose();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Deactivate fires when another window takes activation, for example when the user clicks
		// back into the calendar, so the pop-up is dismissed.
		newShell.addListener(SWT.Deactivate, new Listener() {
			@Override
			public void handleEvent(Event event) {
				close();
			}
		});
		super.configureShell(newShell);
	}

	public void setLocation(int x, int y) {
		pt = new Point(x, y);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return pt;
	}

	@Override
	protected Point getInitialSize() {
		// There is one row per event plus one extra below the header, at a fixed 200 px width;
		// three events give 18 + 4*20 = 98.
		int height = MoreEventsControl.HEADER_HEIGHT
				+ ((events.length + 1) * MoreEventsControl.EVENT_HEIGHT);
		return new Point(200, height);
	}

}
