/*
 * A double-buffered canvas draws a calendar grid of day columns and half-hour rows and lays timed
 * events over it as child items. setDate fixes the shown days and drops all children. addEvents
 * then adds one item per event, with colours cached in colors, and layoutItems places items in
 * side-by-side lanes after every change and resize. Mouse presses and item callbacks are forwarded
 * to the registered EventTableListeners, while fireEventResize, toEvent and timeAt turn pixel
 * positions back into times by column and row. Every Color made here belongs to the canvas and is
 * disposed with it.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Day columns by 48 half-hour rows of 21 pixels, with the hours on the left; timed events of one
 * day are EventItem children. MultiDayEventTable reuses the dates, colours and listeners.
 */
public class EventTable extends Canvas implements PaintListener,
		DisposeListener, MouseListener {

	/**
	 * A day is 86,400,000 ms and a row 1,800,000 ms; the grid is 48 × 21 = 1008 pixels tall, and
	 * day columns start 40 pixels in, after the hour labels.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	static final long ROW_TIME = 30 * 60 * 1000L;
	static final int ROW_HEIGHT = 21;
	static final int ROWS = 48;
	static final int TIME_WIDTH = 40;

	FontRegistry fontRegistry;
	Date startDate = new Date();
	Date endDate = startDate;
	/**
	 * Stays 0 until setDate runs, so dayStart and timeAt count from the epoch; setDate must come
	 * before any time is read.
	 */
	long startDateMilli;
	long endDateMilli;
	int nDays = 1;
	private int timeFormat = 12;
	private ListenerList listeners = new ListenerList();
	/**
	 * Event colours made by getColor, one per distinct RGB, released in widgetDisposed.
	 */
	private ArrayList<Color> colors = new ArrayList<Color>();
	protected Color colorLines;
	protected Color colorTimeLine;
	protected Color colorText;

	public EventTable(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		fontRegistry = new FontRegistry(getDisplay());
		fontRegistry.put("header", new FontData[] { FontUtil.getDefaultFontData(7, SWT.NORMAL) });
		fontRegistry.put("subject", new FontData[] { FontUtil.getDefaultFontData(8, SWT.NORMAL) });
		colorLines = new Color(getDisplay(), new RGB(221, 221, 221));
		colorTimeLine = new Color(getDisplay(), new RGB(232, 238, 247));
		colorText = new Color(getDisplay(), new RGB(68, 102, 136));
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The height is fixed at 1008 pixels for all 48 rows.
		setSize(0, ROWS * ROW_HEIGHT);
		addPaintListener(this);
		addDisposeListener(this);
		addMouseListener(this);
		// Column width depends on the client width, so items are laid out again on each resize.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				layoutItems();
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height ignores the hint, so a scrolling parent always gets the full 1008 pixels;
		// with no width hint, 100 is used.
		return new Point(wHint == SWT.DEFAULT ? 100 : wHint, ROWS * ROW_HEIGHT);
	}

	public void widgetDisposed(DisposeEvent e) {
		// The three fixed colours and every cached event colour were made by this canvas, so it
		// releases them here.
		colorLines.dispose();
		colorTimeLine.dispose();
		colorText.dispose();
		for (Color color : colors) {
			color.dispose();
		}
	}

	/**
	 * Shows nDays from the start of the given day; the events shown so far are removed.
	 */
	public void setDate(Date date, int nDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Truncated to midnight so the first column starts at 00:00; endDate adds nDays calendar
		// days, so a daylight saving change gives a 23 or 25 hour day, not a fixed DAY.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.nDays = nDays;
		startDate = cal.getTime();
		cal.add(Calendar.DATE, nDays);
		endDate = cal.getTime();
		startDateMilli = startDate.getTime();
		endDateMilli = endDate.getTime();
		// Every child goes, including multi-day items, so addEvents must follow to show events
		// again.
		for (Control child : getChildren()) {
			child.dispose();
		}
		// Scrolls to row 16, 16 × 21 = 336 pixels down, which is 08:00.
		if (getParent() instanceof ScrolledComposite) {
			// working hours first
			((ScrolledComposite) getParent()).setOrigin(0, 16 * ROW_HEIGHT);
		}
		redraw();
	}

	private Color getColor(RGB rgb) {
		// Linear search by RGB: equal colours share one Color, so each is created once and
		// disposed once.
		for (Color color : colors) {
			if (color.getRGB().equals(rgb)) {
				return color;
			}
		}
		Color color = new Color(getDisplay(), rgb);
		colors.add(color);
		return color;
	}

	/**
	 * color is used for public events, otherColor for private ones.
	 */
	public void addEvents(ICalendarEvent[] events, RGB color, RGB otherColor) {
		for (ICalendarEvent event : events) {
			RGB rgb = event.isPublicEvent() ? color : otherColor;
			// Halfway to white with integer division: (200, 0, 100) gives (227, 127, 177). The
			// lighter shade is passed as back and the full colour as head.
			RGB light = new RGB((rgb.red + 255) / 2, (rgb.green + 255) / 2, (rgb.blue + 255) / 2);
			createItem(event, getDisplay().getSystemColor(SWT.COLOR_BLACK), getColor(light), getColor(rgb));
		}
		layoutItems();
	}

	/**
	 * Items outside the shown days are dropped.
	 */
	protected void createItem(ICalendarEvent event, Color text, Color back, Color head) {
		EventItem item = new EventItem(this, event, text, back, head);
		// A negative colIndex, set by EventItem, means the event falls outside the shown days;
		// disposing the item at once keeps layoutItems from placing it.
		if (item.colIndex < 0) {
			item.dispose();
		}
	}

	protected int getColumnWidth() {
		// Client width minus the hour column, split evenly: 740 pixels over 7 days gives 100. The
		// minimum of 1 keeps callers that divide by it from dividing by zero.
		return Math.max(1, (getClientArea().width - TIME_WIDTH) / nDays);
	}

	/**
	 * Overlapping events of a day share its column side by side.
	 */
	protected void layoutItems() {
		Control[] children = getChildren();
		// Every child must be an EventItem here, or the typed copy throws ArrayStoreException.
		EventItem[] items = Arrays.copyOf(children, children.length, EventItem[].class);
		// The loop needs items grouped by colIndex and, inside a column, in start order; this sort
		// has to give that.
		Arrays.sort(items);
		int width = getColumnWidth();
		int[] lane = new int[items.length];
		int[] lanes = new int[nDays];
		ArrayList<Integer> ends = new ArrayList<Integer>();
		for (int i = 0; i < items.length; i++) {
			// ends holds the last row taken in each lane; it starts empty for each new column.
			if (i == 0 || items[i].colIndex != items[i - 1].colIndex) {
				ends.clear();
			}
			int l = 0;
			// Row ends are inclusive, so a lane is free only when its end is below rowStart; the
			// first free lane is reused, otherwise a new one opens.
			while (l < ends.size() && ends.get(l) >= items[i].rowStart) {
				l++;
			}
			if (l == ends.size()) {
				ends.add(items[i].rowEnd);
			} else {
				ends.set(l, items[i].rowEnd);
			}
			lane[i] = l;
			// After a column's last item this is the number of lanes the whole column needed.
			lanes[items[i].colIndex] = ends.size();
		}
		for (int i = 0; i < items.length; i++) {
			// All items of a column share one lane width, even those that overlap nothing. At
			// width 100, rows 16–19, 18–21 and 20–23 take lanes 0, 1 and 0, so there are 2 lanes
			// of 50; the third item sits at x 40 + col × 100 and is 48 wide and 84 tall.
			int laneWidth = width / lanes[items[i].colIndex];
			// Two pixels are left between lanes; the height counts rowEnd inclusively.
			items[i].setBounds(TIME_WIDTH + items[i].colIndex * width + lane[i] * laneWidth,
					items[i].rowStart * ROW_HEIGHT, Math.max(laneWidth - 2, 1),
					(items[i].rowEnd - items[i].rowStart + 1) * ROW_HEIGHT);
		}
	}

	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect = getClientArea();
		int width = getColumnWidth();
		gc.setBackground(colorTimeLine);
		gc.fillRectangle(0, 0, TIME_WIDTH, rect.height);
		gc.setForeground(colorLines);
		for (int row = 1; row < ROWS; row++) {
			// Odd rows are half hours, drawn dotted from the hour column on; even rows are full
			// hours, drawn solid across the hour column too.
			gc.setLineStyle(row % 2 == 1 ? SWT.LINE_DOT : SWT.LINE_SOLID);
			gc.drawLine(row % 2 == 1 ? TIME_WIDTH : 0, row * ROW_HEIGHT, rect.width, row * ROW_HEIGHT);
		}
		gc.setLineStyle(SWT.LINE_SOLID);
		for (int day = 0; day < nDays; day++) {
			// One vertical line at the left edge of each day column.
			gc.drawLine(TIME_WIDTH + day * width, 0, TIME_WIDTH + day * width, rect.height);
		}
		gc.setForeground(colorText);
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		// Any timeFormat other than 24 gives labels such as 9 AM.
		SimpleDateFormat format = new SimpleDateFormat(timeFormat == 24 ? "HH:mm" : "h a");
		for (int hour = 0; hour < 24; hour++) {
			cal.set(Calendar.HOUR_OF_DAY, hour);
			// One label per hour, on every second row: hour 9 goes at y 9 × 42 + 2 = 380.
			gc.drawText(format.format(cal.getTime()), 2, hour * 2 * ROW_HEIGHT + 2, true);
		}
	}

	public void addEventTableListener(EventTableListener listener) {
		listeners.add(listener);
	}

	public void updateEvent(ICalendarEvent event) {
		for (Control child : getChildren()) {
			// Children are matched by event ID, not by identity, so an edited copy of an event
			// still finds its item.
			if (eventOf(child).getID().equals(event.getID())) {
				if (child instanceof EventItem) {
					((EventItem) child).updateLayout();
				} else {
					((MultiDayEventItem) child).updateLayout();
				}
				child.redraw();
			}
		}
		layoutItems();
	}

	public void deleteEvents(ICalendarEvent[] events) {
		for (Control child : getChildren()) {
			for (ICalendarEvent event : events) {
				if (eventOf(child).getID().equals(event.getID())) {
					child.dispose();
					// Stops at the first match, since each child shows one event.
					break;
				}
			}
		}
		layoutItems();
	}

	/**
	 * 12 or 24 hour clock.
	 */
	public void setTimeFormat(int format) {
		this.timeFormat = format;
		redraw();
	}

	public String getTimeString(EventItem item) {
		// 12-hour times read like 9:30 AM - 10:00 AM.
		SimpleDateFormat format = new SimpleDateFormat(timeFormat == 24 ? "HH:mm" : "h:mm a");
		return format.format(item.event.getStartingEventDate()) + " - "
				+ format.format(item.event.getEndingingEventDate());
	}

	private static ICalendarEvent eventOf(Control item) {
		// Any child that is not an EventItem is cast to MultiDayEventItem; any other type would
		// throw ClassCastException.
		return item instanceof EventItem ? ((EventItem) item).event : ((MultiDayEventItem) item).event;
	}

	private EventTableListener[] getListeners() {
		Object[] list = listeners.getListeners();
		// The snapshot is copied into a typed array for the fire loops.
		return Arrays.copyOf(list, list.length, EventTableListener[].class);
	}

	public void fireEventHover(Control item, Point p) {
		for (EventTableListener listener : getListeners()) {
			listener.eventHover(eventOf(item), p);
		}
	}

	public void fireEventDoubleClick(Control item, Point p) {
		for (EventTableListener listener : getListeners()) {
			listener.eventDoubleClick(eventOf(item), p);
		}
	}

	public void fireEventClicked(Control item, Point p) {
		for (EventTableListener listener : getListeners()) {
			// The point is not passed on; only the event is selected.
			listener.eventSelected(eventOf(item));
		}
	}

	public void fireRightClickEvent(Point p) {
		for (EventTableListener listener : getListeners()) {
			listener.rightClickEvent(p);
		}
	}

	protected void fireEventResized(ICalendarEvent event, Date start, Date end) {
		for (EventTableListener listener : getListeners()) {
			listener.eventResized(event, start, end);
		}
	}

	/**
	 * Turns the dragged bounds back into times; a move that keeps the height keeps the length.
	 */
	public void fireEventResize(EventItem item, Rectangle bounds) {
		int width = getColumnWidth();
		// Adding half a width rounds to the nearest column: at width 100, x 185 gives (185 - 40 +
		// 50) / 100 = 1 and x 195 gives 2; the result is then clamped to the shown days.
		int col = Math.min(nDays - 1, Math.max(0, (bounds.x - TIME_WIDTH + width / 2) / width));
		// Top and height round to whole rows: y 170 is row 8 (04:00), and height 60 is 3 rows (90
		// minutes), never less than one row.
		int row = Math.round((float) bounds.y / ROW_HEIGHT);
		int rows = Math.max(1, Math.round((float) bounds.height / ROW_HEIGHT));
		long start = dayStart(col) + row * ROW_TIME;
		long end = start + rows * ROW_TIME;
		// The same row count means a move, not a resize: the event keeps its exact length, for
		// example 45 minutes, while its start still snaps to a half hour.
		if (rows == item.rowEnd - item.rowStart + 1) {
			end = start + item.event.getEndingingEventDate().getTime()
					- item.event.getStartingEventDate().getTime();
		}
		fireEventResized(item.event, new Date(start), new Date(end));
	}

	/**
	 * Snaps a display point to the top left of the cell under it, in this table's coordinates.
	 */
	public void toEvent(Point p) {
		// p is changed in place: its display coordinates become this table's and are floored to
		// the cell's top left. At width 100, (250, 100) becomes (240, 84), which is column 2, row
		// 4.
		Point t = toControl(p);
		int width = getColumnWidth();
		p.x = TIME_WIDTH + Math.min(nDays - 1, Math.max(0, (t.x - TIME_WIDTH) / width)) * width;
		p.y = Math.min(ROWS - 1, Math.max(0, t.y / ROW_HEIGHT)) * ROW_HEIGHT;
	}

	long dayStart(int col) {
		Calendar cal = Calendar.getInstance();
		// Days are added by the calendar rather than as col × DAY, so a column after a daylight
		// saving change still starts at midnight.
		cal.setTimeInMillis(startDateMilli);
		cal.add(Calendar.DATE, col);
		return cal.getTimeInMillis();
	}

	/**
	 * The time under a point of this table.
	 */
	protected Date timeAt(int x, int y) {
		int col = Math.min(nDays - 1, Math.max(0, (x - TIME_WIDTH) / getColumnWidth()));
		// Floors where fireEventResize rounds: at width 100, (150, 200) is column 1, row 9, which
		// is 04:30 on the second day.
		return new Date(dayStart(col) + Math.max(0, y / ROW_HEIGHT) * ROW_TIME);
	}

	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			for (EventTableListener listener : getListeners()) {
				// Only the left button selects a time; the second argument is always null.
				listener.timeSelected(timeAt(e.x, e.y), null);
			}
		}
	}

	public void mouseDown(MouseEvent e) {
		for (EventTableListener listener : getListeners()) {
			// Any press on the background clears the selection first; other buttons then report a
			// right click at display coordinates, one listener at a time.
			listener.eventSelected(null);
			if (e.button != 1) {
				listener.rightClickEvent(toDisplay(e.x, e.y));
			}
		}
	}

	/**
	 * Nothing happens on release; MouseListener requires the method.
	 */
	public void mouseUp(MouseEvent e) {
	}
}
