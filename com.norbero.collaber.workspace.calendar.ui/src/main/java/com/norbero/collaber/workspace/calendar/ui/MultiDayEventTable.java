/*
 * Places the all-day and multi-day bars of the table view. Each child item spans columns colStart
 * to colFinish, and layoutItems packs the items, in their sort order, into the first row whose
 * last bar ends before they start. The number of rows sets the height computeSize reports, and any
 * change in it makes the owning TableViewCalendarControl lay out again so the strip resizes. A
 * dropped bar is mapped back to a day column, and fireEventResize shifts its event by whole days;
 * toEvent and timeAt snap points to the same cells.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Strip above the day columns for all-day and multi-day events: one bar per event over the days
 * it spans, stacked in as many rows as needed; the view is laid out again when the rows change.
 */
public class MultiDayEventTable extends EventTable {

	static final int BAR_HEIGHT = 19;
	DateFormat dateFormat = new SimpleDateFormat("M/d");
	/**
	 * Starts at 1, so toEvent and timeAt can divide by it before the first layout.
	 */
	int cellWidth = 1;
	private TableViewCalendarControl control;
	private int rows;

	public MultiDayEventTable(TableViewCalendarControl control, Composite parent, int style) {
		super(parent, style);
		this.control = control;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height is at least one row even with no events, plus 2 pixels: three rows give 3 ×
		// 19 + 2 = 59 before trim. Width is 100 unless a hint is given.
		Rectangle trim = computeTrim(0, 0, 0, Math.max(1, rows) * BAR_HEIGHT + 2);
		return new Point(wHint == SWT.DEFAULT ? 100 : wHint, trim.height);
	}

	@Override
	public void setDate(Date date, int nDays) {
		super.setDate(date, nDays);
		layoutItems();
	}

	@Override
	protected void createItem(ICalendarEvent event, Color text, Color back, Color head) {
		MultiDayEventItem item = new MultiDayEventItem(this, event, text, head);
		// An item whose start column is negative, or whose finish comes before its start, is
		// disposed at once, so layoutItems never places it.
		if (item.colStart < 0 || item.colFinish < item.colStart) {
			item.dispose();
		}
	}

	@Override
	protected int getColumnWidth() {
		// Client width split evenly over the days, at least 1: 700 pixels over 7 days gives 100.
		return Math.max(1, getClientArea().width / nDays);
	}

	@Override
	protected void layoutItems() {
		Control[] children = getChildren();
		// Every child is treated as a MultiDayEventItem; the copy is sorted by the items' own
		// ordering.
		MultiDayEventItem[] items = Arrays.copyOf(children, children.length, MultiDayEventItem[].class);
		Arrays.sort(items);
		cellWidth = getColumnWidth();
		// ends holds the last column taken in each row. Items spanning 0–2, 1–3 and 3–4 land in
		// rows 0, 1 and 0: the third fits row 0 because 2 < 3, while a column equal to an end
		// counts as taken.
		ArrayList<Integer> ends = new ArrayList<Integer>();
		for (MultiDayEventItem item : items) {
			int row = 0;
			while (row < ends.size() && ends.get(row) >= item.colStart) {
				row++;
			}
			if (row == ends.size()) {
				ends.add(item.colFinish);
			} else {
				ends.set(row, item.colFinish);
			}
			// Each bar starts 1 pixel into its first column and stops 2 pixels short of its last
			// column's edge, leaving a gap between neighbours.
			item.setBounds(item.colStart * cellWidth + 1, row * BAR_HEIGHT + 1,
					(item.colFinish - item.colStart + 1) * cellWidth - 3, BAR_HEIGHT - 2);
		}
		// The parent is laid out only when the row count changes, so computeSize's new height
		// takes effect; when the same count comes out again, nothing more is triggered.
		if (ends.size() != rows) {
			rows = ends.size();
			if (control != null) {
				control.layout(true, true);
			}
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect = getClientArea();
		gc.setForeground(colorLines);
		for (int day = 1; day < nDays; day++) {
			gc.drawLine(day * cellWidth, 0, day * cellWidth, rect.height);
		}
	}

	/**
	 * A bar dropped on another day moves the whole event by the same number of days.
	 */
	public void fireEventResize(MultiDayEventItem item, Rectangle bounds) {
		// bounds.x - 1 undoes layoutItems' 1-pixel offset; the result is rounded to the nearest
		// column and clamped to the shown days. With cellWidth 100 and a bar at x = 251, 250 / 100
		// = 2.5 rounds to 3, so from colStart 1 both start and end move 2 days and keep their
		// times of day.
		int col = Math.min(nDays - 1, Math.max(0, Math.round((float) (bounds.x - 1) / cellWidth)));
		Calendar cal = Calendar.getInstance();
		cal.setTime(item.event.getStartingEventDate());
		cal.add(Calendar.DATE, col - item.colStart);
		Date start = cal.getTime();
		cal.setTime(item.event.getEndingingEventDate());
		cal.add(Calendar.DATE, col - item.colStart);
		fireEventResized(item.event, start, cal.getTime());
	}

	@Override
	public void toEvent(Point p) {
		// p is changed in place to the top-left of the cell under it, in this control's
		// coordinates; rows clamp to the last filled row, or to row 0 when there are none.
		Point t = toControl(p);
		p.x = Math.min(nDays - 1, Math.max(0, t.x / cellWidth)) * cellWidth + 1;
		p.y = Math.min(Math.max(rows - 1, 0), Math.max(0, t.y / BAR_HEIGHT)) * BAR_HEIGHT + 1;
	}

	@Override
	protected Date timeAt(int x, int y) {
		// Only x matters: it yields the day of the column under it, clamped to the shown days.
		return new Date(dayStart(Math.min(nDays - 1, Math.max(0, x / cellWidth))));
	}
}
