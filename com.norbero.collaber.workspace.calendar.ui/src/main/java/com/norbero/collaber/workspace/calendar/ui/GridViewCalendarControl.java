/*
 * Paints a month-style grid of nWeeks rows by seven day columns from a given first date, and hosts
 * GridEventItem children, one for each week row an event covers. setDate must be called before
 * painting or adding events, because it sets the first day, the active month and the per-cell
 * "more" flags that paint and mouseUp read. Cell geometry is recomputed from the current size each
 * time: a column is a seventh of the width, a row is the height divided by nWeeks, and each cell
 * starts with an 18-pixel day header. Mouse input on the grid and its items becomes calls on
 * registered EventTableListener objects.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class GridViewCalendarControl extends Canvas implements DisposeListener, PaintListener, MouseListener, MouseMoveListener {

	static final int TEXT_GAP = 3;
	static final int HEADER_HEIGHT = 18;
	private Color colorBack;
	private Color colorTextNormal;
	private Color colorBackToday;
	private Color colorTodayHeader;
	private Color colorHeader;
	private Color colorLines;
	private Color colorTextDisabled;

	/**
	 * First day shown, in the top-left cell; every cell's date is an offset in days from it.
	 */
	Date start;
	int nWeeks;

	/**
	 * Compared with Calendar.MONTH, which counts from 0; days of other months are drawn greyed.
	 */
	int activeMonth;
	private int selStart;
	private int selEnd;
	private Color colorHeaderSelected;
	private Font textfont;
	/**
	 * One Color for each distinct RGB passed to addEvent, disposed with this control.
	 */
	ArrayList<Color> eventColors = new ArrayList<>();
	private ListenerList listeners = new ListenerList();
	/**
	 * GridEventItem reads its "subject" font from here, so the registry must be filled before any
	 * event is added.
	 */
	FontRegistry fontRegistry;
	/**
	 * One flag per cell, indexed row*7+column; setDate allocates it, so setDate must run first.
	 */
	boolean[] moreItems;

	public GridViewCalendarControl(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		// super.setLayout is needed because this class's own setLayout ignores its argument.
		super.setLayout(new GridViewCalendarLayout());
		this.fontRegistry = new FontRegistry(getDisplay());
		fontRegistry.put("header", new FontData[] { FontUtil.getDefaultFontData(6, SWT.BOLD) });
		fontRegistry.put("subject", new FontData[] { FontUtil.getDefaultFontData(8, SWT.NORMAL) });

		colorBack = new Color(getDisplay(), new RGB(255, 255, 255));
		colorTextNormal = new Color(getDisplay(), new RGB(106, 106, 107));
		colorBackToday = new Color(getDisplay(), new RGB(255, 255, 204));
		colorHeader = new Color(getDisplay(), new RGB(232, 238, 247));
		colorTodayHeader = new Color(getDisplay(), new RGB(187, 204, 221));
		colorLines = new Color(getDisplay(), new RGB(204, 221, 238));
		colorTextDisabled = new Color(getDisplay(), new RGB(186, 189, 196));
		colorHeaderSelected = new Color(getDisplay(), new RGB(186, 189, 196));
		addDisposeListener(this);
		addPaintListener(this);
		addMouseListener(this);
		addMouseMoveListener(this);

		textfont = new Font(getDisplay(), "Arial", 8, SWT.NORMAL);
		setFont(textfont);

	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		colorBack.dispose();
		colorTextNormal.dispose();
		colorBackToday.dispose();
		colorHeader.dispose();
		colorTodayHeader.dispose();
		colorLines.dispose();
		colorTextDisabled.dispose();
		colorHeaderSelected.dispose();
		textfont.dispose();
		for (Color color : eventColors) {
			color.dispose();
		}
	}

	/**
	 * Reallocating moreItems clears every "more" flag, e.g. 6 weeks gives 42 cells. layout() then
	 * repositions the child items for the new dates.
	 */
	public void setDate(Date start, int activeMonth, int nWeeks) {
		this.start = start;
		this.nWeeks = nWeeks;
		this.activeMonth = activeMonth;
		moreItems = new boolean[nWeeks * 7];
		layout();
		redraw();
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point size = getSize();
		size.x = size.x - 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		// Float cell sizes with rounding spread the leftover pixels. For example, 699 pixels gives
		// a width of 99.857, so column 3 starts at round(299.57) = 300.
		float width = size.x / 7.0f;
		float height = (float) size.y / nWeeks;
		String more = Messages.getString("GridViewCalendarControl.More");
		Point moreExtent = gc.textExtent(more);
		// cal moves forward one day per cell in row-major order, so cell (y,x) shows start plus
		// y*7+x days.
		for (int y = 0; y < nWeeks; y++) {
			for (int x = 0; x < 7; x++) {
				if ((x > selStart) && (x < selEnd)) {
					gc.setBackground(colorHeaderSelected);

				} else {
					if (CalenderUtils.isToday(cal)) {
						gc.setBackground(colorTodayHeader);
					} else {
						gc.setBackground(colorHeader);
					}
				}
				gc.fillRectangle(Math.round(x * width), Math.round(y * height), (int) width, HEADER_HEIGHT);
				if (cal.get(Calendar.MONTH) == activeMonth) {
					gc.setForeground(colorTextNormal);
				} else {
					gc.setForeground(colorTextDisabled);
				}
				String str = String.valueOf(cal.get(Calendar.DATE));
				Point extent = gc.textExtent(str);
				// The day number is right-aligned in the header, TEXT_GAP pixels from the cell's
				// right edge.
				gc.drawText(str, Math.round((x + 1) * width - extent.x - TEXT_GAP), Math.round(y * height + TEXT_GAP));
				if (CalenderUtils.isToday(cal)) {
					gc.setBackground(colorBackToday);
				} else {
					gc.setBackground(colorBack);
				}
				gc.fillRectangle(Math.round(x * width), Math.round(y * height + HEADER_HEIGHT), (int) width, Math.round(height - HEADER_HEIGHT));
				cal.add(Calendar.DATE, 1);
				if (moreItems[y * 7 + x]) {
					gc.drawText(more, Math.round((x + 1) * width) - moreExtent.x - TEXT_GAP, Math.round((y + 1) * height) - moreExtent.y - TEXT_GAP);
				}
			}
		}
		gc.setForeground(colorLines);
		// Draws six vertical separators between the seven columns, then nWeeks-1 horizontal ones.
		for (int y = 1; y < 7; y++) {
			gc.drawLine(Math.round(y * width), 0, Math.round(y * width), size.y);
		}
		for (int y = 1; y < nWeeks; y++) {
			gc.drawLine(0, Math.round(y * height), size.x, Math.round(y * height));
		}
	}

	/**
	 * Linear search by RGB: adding the same RGB twice returns index 0 both times and creates only
	 * one Color.
	 */
	private int addColor(RGB color) {
		for (int x = 0; x < eventColors.size(); x++) {
			if (eventColors.get(x).getRGB().equals(color)) {
				return x;
			}
		}
		eventColors.add(new Color(getDisplay(), color));
		return eventColors.size() - 1;
	}

	public void addEvent(ICalendarEvent event, RGB rgb) {
		int index = addColor(rgb);
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(event.getEndingingEventDate());

		// Same day key as GridEventItem, used only for differences between days.
		int start = CalenderUtils.dayKey(cal);
		cal.setTime(event.getStartingEventDate());
		int eventStart = CalenderUtils.dayKey(cal);
		int eventEnd = CalenderUtils.dayKey(cal2);
		// Offsets in days from the first grid day. startY is rounded down for negative offsets
		// because Java division truncates toward zero. For example, -3/7 gives 0, and the
		// decrement makes it -1, a row before the grid.
		int startGrid = eventStart - start;
		int endGrid = eventEnd - start;
		int startY = startGrid / 7;
		if (startGrid < 0) {
			startY--;
		}
		int endY = endGrid / 7;
		// The first slice starts at the event's start, or at the grid's start if the event begins
		// earlier.
		Date startDate = cal.getTime();
		if (this.start.after(startDate)) {
			startDate = this.start;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		// The first slice ends on DAY_OF_WEEK 7 of the same calendar week at 23:59.
		c.set(Calendar.DAY_OF_WEEK, 7);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		Date ending = c.getTime();
		// One item per week row the event spans
		for (int y = 0; y < nWeeks; y++) {
			if (y < startY) {
				continue;
			}
			if (ending.after(event.getEndingingEventDate())) {
				ending = event.getEndingingEventDate();
				GridEventItem item = new GridEventItem(this, event, index, startDate, ending, rgb);
				if (y < endY) {
					item.hasAfter = true;
				}
				if (y > startY) {
					item.hasBefore = true;
				}
				return;
			} else {
				GridEventItem item = new GridEventItem(this, event, index, startDate, ending, rgb);
				// The next slice starts one day after the current end and ends six days after
				// that.
				c.add(Calendar.DATE, 1);
				startDate = c.getTime();
				c.add(Calendar.DATE, 6);
				ending = c.getTime();
				if (y < endY) {
					item.hasAfter = true;
				}
				if (y > startY) {
					item.hasBefore = true;
				}
			}
		}

	}

	public void addEventTableListener(EventTableListener eventTableListener) {
		listeners.add(eventTableListener);
	}

	public void removeEventTableListener(EventTableListener eventTableListener) {
		listeners.remove(eventTableListener);
	}

	/**
	 * Matches by identity and disposes every item of the event, one per row it spanned. Each child
	 * is cast to GridEventItem, as addEvent creates them.
	 */
	public void deleteEvent(ICalendarEvent event) {
		Control[] children = getChildren();
		for (Control con : children) {
			GridEventItem item = (GridEventItem) con;
			if (item.event == event) {
				item.dispose();
			}
		}
		layout();
	}

	public void updateEvent(ICalendarEvent event) {

	}

	/**
	 * index is row*7+column; the flag stays set until setDate reallocates the array.
	 */
	public void enableMoreItems(int index) {
		moreItems[index] = true;
	}

	@Override
	public void setLayout(Layout layout) {

	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			// The clicked cell index gives the selected day as start plus that many days.
			int selGrid = getGrid(e.x, e.y);
			Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			cal.add(Calendar.DATE, selGrid);
			fireDaySelected(cal.getTime());
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// For a non-left button, each listener first gets a cleared selection, then a right click
		// at display coordinates. A left press does nothing here.
		if (e.button != 1) {
			for (Object obj : listeners.getListeners()) {
				EventTableListener listener = (EventTableListener) obj;
				listener.eventSelected(null);
				listener.rightClickEvent(toDisplay(e.x, e.y));
			}
			return;
		}

	}

	public void fireRightClickEvent(Point p) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.rightClickEvent(p);
		}
	}

	/**
	 * For example, a 700x600 grid with 6 weeks has 100x100 cells, so (250,130) gives column 2, row
	 * 1 and index 9. The result is not clamped to the grid; mouseUp checks it against
	 * moreItems.length.
	 */
	private int getGrid(int x, int y) {
		Point size = getSize();
		float width = size.x / 7.0f;
		float height = (float) size.y / nWeeks;
		int gridX = (int) (x / width);
		int gridY = (int) (y / height);
		return gridY * 7 + gridX;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point size = getSize();
		size.x = size.x - 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		int grid = getGrid(e.x, e.y);
		if (grid >= moreItems.length || !moreItems[grid]) {
			return;
		}
		cal.add(Calendar.DATE, grid);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		float width = size.x / 7.0f;
		float height = (float) size.y / nWeeks;
		// Offsets inside the cell. For example, with a height of 100 and y=190, remainY is 90,
		// which is more than 100-18 = 82, so the click is in the bottom 18 pixels.
		float remainY = e.y % (int) height;
		float remainX = e.x % (int) width;
		String more = Messages.getString("GridViewCalendarControl.More");
		// A short-lived GC is used only to measure the label and is disposed at once.
		GC gc = new GC(e.display);
		Point moreExtent = gc.textExtent(more);
		gc.dispose();
		// Only a click on the "more" label in the cell's bottom-right corner counts
		if (remainY > height - HEADER_HEIGHT && remainX >= width - moreExtent.x - TEXT_GAP) {
			Point pt = toDisplay(e.x, e.y);
			// Listeners receive the cell's day at 00:00.
			fireMoreWidgetSelected(pt, cal.getTime());
		}
	}

	private void fireMoreWidgetSelected(Point pt, Date time) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.moreWidgetSelected(pt, time);
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {

	}

	public void fireDaySelected(Date selectedDate) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.timeSelected(selectedDate, null);
		}
	}

	public void fireEventClicked(GridEventItem eventItem, Point p) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.eventSelected(eventItem.event);
		}
	}

	public void fireEventHover(GridEventItem eventItem, Point p) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.eventHover(eventItem.event, p);
		}
	}

	public void fireEventDoubleClick(GridEventItem eventItem, Point p) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.eventDoubleClick(eventItem.event, p);
		}
	}

	public void fireEventResized(GridEventItem eventItem, Date start, Date end) {
		for (Object obj : listeners.getListeners()) {
			EventTableListener listener = (EventTableListener) obj;
			listener.eventResized(eventItem.event, start, end);
		}
	}

	// Snaps the given display point to the top-left of the cell body under it.
	public void toEvent(Point p) {
		// p is changed in place, and the result is in this control's coordinates rather than
		// display coordinates.
		Point temp = toControl(p);
		Point size = getSize();
		int grid = getGrid(temp.x, temp.y);
		int gridX = grid % 7;
		int gridY = grid / 7;
		float gridWidth = size.x / 7;
		float gridHeight = size.y / nWeeks;
		p.x = Math.round(gridWidth * gridX);
		p.y = Math.round(gridY * gridHeight + GridViewCalendarControl.HEADER_HEIGHT);
	}

	/**
	 * Keeps the event's time of day and its length, and moves it to the day of the dropped cell.
	 * For example, 10:30–12:00 dropped on cell 9 becomes start+9 days at 10:30, ending 90 minutes
	 * later. Only listeners are told, through eventResized; the items themselves are not rebuilt
	 * here.
	 */
	public void moveToLocation(GridEventItem gridEventItem, Point p) {
		Point temp = toControl(p);
		int grid = getGrid(temp.x, temp.y);
		Calendar cal = Calendar.getInstance();
		ICalendarEvent calEvent = gridEventItem.event;
		cal.setTime(calEvent.getStartingEventDate());
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		long milli1 = cal.getTimeInMillis();
		cal.setTime(calEvent.getEndingingEventDate());
		long milli2 = cal.getTimeInMillis();
		// Length in whole minutes; leftover seconds of the original are dropped.
		int mins = (int) ((milli2 - milli1) / (1000 * 60));

		cal.setTime(start);
		cal.add(Calendar.DATE, grid);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date startDate = cal.getTime();
		cal.add(Calendar.MINUTE, mins);
		Date endDate = cal.getTime();
		fireEventResized(gridEventItem, startDate, endDate);
	}

}
