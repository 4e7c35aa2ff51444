/*
 * Draws one calendar event as a rounded box in a row of the month grid, showing an unread marker,
 * the subject, and white arrow tips when the event carries on from the previous week row or into
 * the next one. The constructor turns the start and end dates into day keys and a minute-of-day
 * index, and compareTo orders items by these. Mouse input is passed up to the owning grid as
 * click, double-click, hover and right-click notifications. Pressing, dragging and releasing a
 * resizable event moves the box, then asks the grid to turn the drop point into new dates. It
 * disposes the cursors, text layout, colour and font it creates.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class GridEventItem extends Canvas implements Comparable<GridEventItem>, PaintListener, MouseListener, MouseTrackListener, MouseMoveListener, DisposeListener {

	public static final int ITEM_HEIGHT = 18;
	public static final int PADING = 5;
	private static final int TEXT_GAP = 2;
	private static final int MARGIN_LEFT = 2;
	GridViewCalendarControl grid;
	ICalendarEvent event;
	/**
	 * Day key of the first shown day; dayEnd holds the key of the last one.
	 */
	int dayStart;
	/**
	 * Minutes since midnight of the start, e.g. 14:30 gives 14*60+30 = 870.
	 */
	int timeIndex;
	int dayEnd;
	private Cursor cursorHand;
	private boolean mouseOnText;
	private boolean mouseDown;
	private Cursor cursorMove;
	/**
	 * The week-row slice this item covers; null falls back to the event's own dates.
	 */
	private Date end;
	private Date start;
	private RGB bgColor;
	private boolean eventMoved;
	/**
	 * Set by the grid after construction; each flag adds an arrow tip on that side.
	 */
	boolean hasBefore = false;
	boolean hasAfter = false;
	private TextLayout textLayout;
	private TextStyle textStyle;
	/**
	 * Created on first paint from bgColor and reused after that.
	 */
	private Color background;
	private Font unreadFont;

	/**
	 * updateLayout runs last, so the day keys and time index are set before compareTo can be used.
	 */
	public GridEventItem(GridViewCalendarControl grid, ICalendarEvent event, int style, Date start, Date end, RGB rgb) {
		super(grid, style);
		this.grid = grid;
		this.event = event;
		this.start = start;
		this.end = end;
		this.bgColor = rgb;
		textLayout = new TextLayout(getDisplay());
		textStyle = new TextStyle(grid.fontRegistry.get("subject"), null, null);
		this.cursorHand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		this.cursorMove = new Cursor(getDisplay(), SWT.CURSOR_SIZEALL);
		this.addPaintListener(this);
		this.addMouseListener(this);
		this.addDisposeListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);
		updateLayout();
	}

	private void updateLayout() {
		Calendar cal = Calendar.getInstance();
		if (start != null) {
			cal.setTime(start);
		} else {
			cal.setTime(event.getStartingEventDate());
		}
		// The day key counts days, so it stays one apart across the end of a (leap) year.
		this.dayStart = CalenderUtils.dayKey(cal);
		// Only the start's time of day is kept; for the end, only the day key is stored.
		this.timeIndex = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		if (end != null) {
			cal.setTime(end);
		} else {
			cal.setTime(event.getEndingingEventDate());
		}
		this.dayEnd = CalenderUtils.dayKey(cal);
	}

	// All-day and multi-day events sort before timed ones, then by start day and time.
	@Override
	public int compareTo(GridEventItem o) {

		// If both items are all-day or multi-day, or neither is, these two checks fall through to
		// the day and time keys. For example, two timed events on the same day at 9:00 (540) and
		// 13:15 (795) compare as -1.
		if ((this.event.isAllDayEvent() || this.event.isMultiDayEvent()) && !(o.event.isAllDayEvent() || o.event.isMultiDayEvent())) {
			return -1;
		}

		if ((!this.event.isAllDayEvent() && !this.event.isMultiDayEvent()) && (o.event.isAllDayEvent() || o.event.isMultiDayEvent())) {
			return 1;
		}
		if (this.dayStart > o.dayStart) {
			return 1;
		}
		if (o.dayStart > this.dayStart) {
			return -1;
		}
		if (this.timeIndex > o.timeIndex) {
			return 1;
		}
		if (this.timeIndex < o.timeIndex) {
			return -1;
		}
		return 0;
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;

		Rectangle rect = getClientArea();
		if (background == null) {
			background = new Color(e.display, bgColor);
		}
		setBackground(background);
		Point size = getSize();
		gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, PADING, PADING);
		int width = 0;
		// The marker is drawn only if there is room, and its measured width pushes the subject
		// further right.
		if (!this.event.isRead() && rect.width - MARGIN_LEFT > 0) {
			String unreadSymbol = "*";
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			textLayout.setText(unreadSymbol);
			if (unreadFont == null) {
				FontData fontData = FontUtil.getDefaultFontData(12, SWT.BOLD);
				unreadFont = new Font(getDisplay(), fontData);
			}
			TextStyle style = new TextStyle(unreadFont, null, null);
			textLayout.setStyle(style, 0, 0);
			textLayout.setWidth(rect.width - MARGIN_LEFT);
			textLayout.draw(gc, rect.x + MARGIN_LEFT, rect.y);
			Point extent = gc.textExtent(unreadSymbol);
			width = extent.x;
		}
		if (mouseOnText) {
			textStyle.underline = true;
		} else {
			textStyle.underline = false;
		}
		if (hasBefore) {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			// Left-pointing triangle with its tip at (2, height/2) and its base at x=6 from y=4 to
			// height-4. For a height of 18 this gives (2,9), (6,4), (6,14).
			gc.fillPolygon(new int[] { MARGIN_LEFT, rect.height / 2, MARGIN_LEFT + TEXT_GAP * 2, TEXT_GAP * 2, MARGIN_LEFT + TEXT_GAP * 2, rect.height - TEXT_GAP * 2 });
		}
		if (hasBefore) {
			width += TEXT_GAP * 2;
		}
		// width becomes the subject's x offset. For example, a 6-pixel marker plus 4 for the left
		// arrow plus rect.x 0 and margin 2 gives 12, so the subject is drawn at x=14.
		width += rect.x + MARGIN_LEFT;
		if (rect.width - MARGIN_LEFT - width > 0) {
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			String subject = event.getSubject();
			TextStyle subjectStyle = new TextStyle(FontUtil.getDefaultFont(), null, null);
			textLayout.setText(subject);
			textLayout.setStyle(subjectStyle, 0, subject.length() - 1);
			textLayout.setWidth(rect.width - MARGIN_LEFT - width);
			textLayout.draw(gc, MARGIN_LEFT + width, rect.y + MARGIN_LEFT);
		}

		if (hasAfter) {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			// Mirror of the left triangle, with its tip at the right edge.
			gc.fillPolygon(new int[] { rect.width - MARGIN_LEFT, rect.height / 2, rect.width - MARGIN_LEFT - TEXT_GAP * 2, TEXT_GAP * 2, rect.width - MARGIN_LEFT - TEXT_GAP * 2, rect.height - TEXT_GAP * 2 });
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			grid.fireEventDoubleClick(this, toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		mouseDown = true;
		if (event.canResize()) {
			updateCursor();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		mouseDown = false;
		updateCursor();
		Point p = toDisplay(e.x, e.y);
		// eventMoved is set only by a drag in mouseMove. Resetting it keeps a later plain click
		// from being treated as a drop.
		if (eventMoved) {
			grid.moveToLocation(this, p);
			eventMoved = false;
		}

		// A click is reported after any drop, and buttons other than the left one also report a
		// right click.
		grid.fireEventClicked(this, p);
		if (e.button != 1) {
			grid.fireRightClickEvent(p);
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Set whenever the pointer is inside the item; mouseHover reports only while it is set.
		mouseOnText = true;
	}

	@Override
	public void mouseExit(MouseEvent e) {
		mouseOnText = false;
		redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		if (mouseOnText) {
			grid.fireEventHover(this, toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		// Only events that can be resized are dragged to another cell
		if (mouseDown && event.canResize()) {
			Point p = toDisplay(e.x, e.y);
			// toEvent overwrites p with the top-left of the cell body under the pointer, in the
			// grid's own coordinates, which setLocation expects. moveAbove(null) keeps the dragged
			// item above its siblings.
			grid.toEvent(p);
			moveAbove(null);
			if (!getLocation().equals(p) && p.y >= 0) {
				setLocation(p);
			}
			eventMoved = true;
		} else {
			redraw();
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Only the colour and font are created lazily, so only those two need null checks.
		cursorHand.dispose();
		cursorMove.dispose();
		textLayout.dispose();
		if (background != null) {
			background.dispose();
		}
		if (unreadFont != null) {
			unreadFont.dispose();
		}
	}

	/**
	 * Shows the move cursor while the button is held and the hand cursor otherwise. mouseDown
	 * calls this only for resizable events, but mouseUp always calls it.
	 */
	private void updateCursor() {
		if (mouseDown) {
			setCursor(cursorMove);
		} else {
			setCursor(cursorHand);
		}
	}

}
