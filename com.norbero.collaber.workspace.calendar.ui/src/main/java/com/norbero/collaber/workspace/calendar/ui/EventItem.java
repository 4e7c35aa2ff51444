/*
 * Draws one calendar event as a child canvas of an EventTable and turns mouse input on it into
 * table notifications. updateLayout maps the event's start and end onto a day column and half-hour
 * rows, and sets colIndex to -1 when the event cannot be placed. compareTo orders items by those
 * fields. mouseMove tracks which zone the pointer is over (header, bottom grip or text) and, while
 * a button is held, resizes or drags the canvas. mouseUp then reports either a click on the text
 * or the changed bounds to the table. The item creates and releases its own cursors, text layout
 * and unread font, while its colors come from the caller.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.workspace.calendar.ICalendarEvent;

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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class EventItem extends Canvas implements Comparable<EventItem>,
		PaintListener, DisposeListener, MouseTrackListener, MouseMoveListener,
		MouseListener {

	/**
	 * Half an hour in milliseconds, 1,800,000; one table row covers this span.
	 */
	private static final long ROW_TIME = 1000 * 60 * 30;
	/**
	 * Pixel height of the header strip; mouseMove also uses it as the boundary of the header zone.
	 */
	private static final int HEADER_HEIGHT = 11;
	private static final int TEXT_GAP = 2;

	/**
	 * Day column of the table, or -1 when the event is all-day, falls outside the table range or
	 * runs past the last row.
	 */
	int colIndex;

	/**
	 * Inclusive half-hour row range, counted from the start of the column's day.
	 */
	int rowStart;
	int rowEnd;

	ICalendarEvent event;

	private Color colorBack;
	private Color colorHead;
	private Color colorText;

	/**
	 * mouseOnText, mouseOnGrip and mouseOnHeader mark the pointer zone; each assignment in
	 * mouseMove clears the other two, so at most one is true.
	 */
	boolean mouseOnText;
	private EventTable table;
	boolean mouseOnGrip;
	private TextLayout textLayout;
	private TextStyle textStyle;
	private Font unreadFont;
	private Cursor cursorHand;
	private Cursor cursorArrow;
	private Cursor cursorResize;
	private boolean mouseDown;
	private Cursor cursorMove;
	/**
	 * Captured in mouseDown; resizing keeps its x, y and width, and mouseUp compares the final
	 * bounds against it.
	 */
	private Rectangle prevBounds;
	private Point prevLocation;
	private boolean mouseOnHeader;

	public EventItem(EventTable table, ICalendarEvent calendarEvent,
			Color text, Color back, Color head) {
		super(table, SWT.NONE);
		this.table = table;
		this.colorBack = back;
		this.colorText = text;
		this.colorHead = head;
		this.textLayout = new TextLayout(getDisplay());
		textStyle = new TextStyle(table.fontRegistry.get("subject"), colorText,
				colorBack);
		this.event = calendarEvent;
		this.cursorHand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		this.cursorArrow = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
		this.cursorResize = new Cursor(getDisplay(), SWT.CURSOR_SIZENS);
		this.cursorMove = new Cursor(getDisplay(), SWT.CURSOR_SIZEALL);
		addPaintListener(this);
		addDisposeListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
		addMouseListener(this);
		updateLayout();
	}

	/**
	 * Recomputes colIndex, rowStart and rowEnd from the event and the table's date range and day
	 * starts.
	 */
	public void updateLayout() {
		if (event.isAllDayEvent()) {
			colIndex = -1;
			return;
		}
		Date start = event.getStartingEventDate();
		Date finish = event.getEndingingEventDate();
		// Events that start before the table's range or end at or after its end are not placed.
		if (start.compareTo(table.startDate) < 0
				|| finish.compareTo(table.endDate) >= 0) {
			colIndex = -1;
			return;
		}
		// The column whose day start is the last one at or before the event start. For example, a
		// start on day 2 of the table gives colIndex 2.
		colIndex = 0;
		long startMilli = start.getTime();
		while (colIndex + 1 < table.nDays && table.dayStart(colIndex + 1) <= startMilli) {
			colIndex++;
		}
		long dayStart = table.dayStart(colIndex);
		// Integer division truncates; for example, a start 9:15 after the day start gives
		// 33,300,000 / 1,800,000 = 18.
		rowStart = (int) ((startMilli - dayStart) / ROW_TIME);
		rowEnd = (int) ((finish.getTime() - dayStart) / ROW_TIME);
		// The end is exclusive: a 10:00 end gives 20, and after this step the event covers rows 18
		// to 19.
		rowEnd = rowEnd - 1;
		// Zero-length or sub-row events still occupy their starting row.
		if (rowEnd < rowStart) {
			rowEnd = rowStart;
		}
		// An event that would reach past the table's last row is not placed.
		if (rowEnd >= EventTable.ROWS) {
			colIndex = -1;
			return;
		}
	}

	/**
	 * Orders items by column, then by starting row; rowEnd is not compared, so items with the same
	 * column and start are equal.
	 */
	@Override
	public int compareTo(EventItem o) {
		if (colIndex > o.colIndex) {
			return 1;
		} else if (colIndex < o.colIndex) {
			return -1;
		}
		if (colIndex == 0) {
			return Integer.compare(rowStart, o.rowStart);
		}
		if (rowStart > o.rowStart) {
			return 1;
		} else if (rowStart < o.rowStart) {
			return -1;
		}
		return 0;
	}

	public boolean isMouseOnGrip() {
		return mouseOnGrip;
	}

	/**
	 * Paints the header strip with the time string, fills and borders the body, adds a red unread
	 * marker, draws the subject (underlined while hovered) and draws two short grip lines near the
	 * bottom.
	 */
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect = getClientArea();
		gc.setBackground(colorHead);
		gc.fillRectangle(rect.x, rect.y, rect.width, HEADER_HEIGHT);
		gc.setForeground(colorText);
		gc.setFont(table.fontRegistry.get("header"));
		gc.drawText(table.getTimeString(this), rect.x + 5, rect.y + 1);
		gc.setBackground(colorBack);
		gc.fillRectangle(rect.x, rect.y + HEADER_HEIGHT, rect.width - 1,
				rect.height - HEADER_HEIGHT - 1);
		gc.setForeground(colorHead);
		gc.drawRectangle(rect.x, rect.y + HEADER_HEIGHT, rect.width - 1,
				rect.height - HEADER_HEIGHT - 1);
		textStyle.background = colorBack;
		int markReadWidth = 0;
		// The marker is drawn only for unread events and only when the client area is wider than
		// two pixels.
		if (!event.isRead() && rect.width - 2 > 0) {
			String unreadSymbol = "*";
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));

			textLayout.setText(unreadSymbol);
			// This Font is created on the first paint and disposed with the item.
			if (unreadFont == null) {
				FontData f = new FontData("Arial", 12, SWT.BOLD);
				unreadFont = new Font(getDisplay(), f);
			}
			TextStyle style = new TextStyle(unreadFont, null,
					null);
			textLayout.setStyle(style, 0, 0);
			textLayout.setWidth(rect.width - 2);
			textLayout.draw(gc, rect.x + 2, rect.y + HEADER_HEIGHT);
			// The extent is measured with the gc's current font, which is the header font set
			// earlier, and it shifts the subject to the right.
			Point extent = gc.textExtent(unreadSymbol);
			markReadWidth = extent.x;
		}
		if (mouseOnText) {
			textStyle.underline = true;
		} else {
			textStyle.underline = false;
		}
		// The subject is drawn only when at least one pixel of width is left inside the border
		// after the marker.
		if (rect.width - 2 - markReadWidth > 0) {
			String str = event.getSubject();
			textLayout.setText(str);
			// The style range is inclusive, so 0 to length-1 covers the whole subject.
			textLayout.setStyle(textStyle, 0, str.length() - 1);
			textLayout.setWidth(rect.width - 2 - markReadWidth);
			textLayout.draw(gc, rect.x + 2 + markReadWidth, rect.y
					+ HEADER_HEIGHT + TEXT_GAP);
		}
		gc.setForeground(colorText);
		// Two 10-pixel lines centered at 5 and 3 pixels above the bottom fall inside the 5-pixel
		// grip zone that mouseMove detects.
		gc.drawLine(rect.x + rect.width / 2 - 5, rect.y + rect.height - 5, rect.x + rect.width / 2 + 5,
				 rect.y + rect.height - 5);
		 gc.drawLine(rect.x + rect.width / 2 - 5, rect.y + rect.height - 3, rect.x + rect.width / 2 + 5,
				 rect.y + rect.height - 3);
	}

	/**
	 * Releases only resources this item created; colors and registry fonts come from outside and
	 * are left alone.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		textLayout.dispose();
		cursorArrow.dispose();
		cursorHand.dispose();
		cursorResize.dispose();
		cursorMove.dispose();
		if (unreadFont != null) {
			unreadFont.dispose();
		}
	}

	private void updateCursor() {
		// While a button is down the cursor is not changed, so a drag keeps its cursor; with no
		// zone flag set, the cursor stays as it was.
		if (!mouseDown) {
			if(mouseOnText){
				setCursor(cursorHand);
			} else if(mouseOnGrip){
				setCursor(cursorResize);
			} else if(mouseOnHeader){
				setCursor(cursorMove);
			}
		}
	}

	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {
		mouseOnGrip = false;
		mouseOnText = false;
		mouseOnHeader = false;
		redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		if(mouseOnText){
			table.fireEventHover(this, toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point size = getSize();
		if (mouseDown) {
			if (!mouseOnText && event.canResize()) {
				if (mouseOnGrip) {
					// e.y / 21 is already an integer, so the height snaps down to a multiple of
					// 21; for example, y 50 gives 42. The newHeight > 0 check keeps at least one
					// step.
					int newHeight = Math.round(e.y / 21) * 21;
					if (newHeight != size.y && newHeight > 0) {
						setBounds(prevBounds.x, prevBounds.y, prevBounds.width,
								newHeight);
					}
				}
				if (mouseOnHeader) {
					Point p = toDisplay(e.x, e.y);
					table.toEvent(p);
					// Moving to the top of the sibling z-order keeps the dragged item painted over
					// the other items.
					moveAbove(null);
					if (!getLocation().equals(p)) {
						if (p.y < 0) {
							return;
						}
						setLocation(p);
					}
				}
			}
		} else {
			// The zones are y below 11 for the header, the last 5 pixels for the grip and
			// everything else for the text. The header and grip zones are taken only when the
			// event can resize; otherwise the flags stay unchanged.
			if (e.y < HEADER_HEIGHT) {
				if (event.canResize()) {
					if (!mouseOnHeader) {
						mouseOnHeader = true;
						mouseOnGrip = false;
						mouseOnText = false;
						updateCursor();
					}
				}
			} else if (e.y >= size.y - 5) {
				if (event.canResize()) {
					if (!mouseOnGrip) {
						mouseOnGrip = true;
						mouseOnHeader = false;
						mouseOnText = false;
						updateCursor();
					}
				}
			} else {
				if (!mouseOnText) {
					mouseOnText = true;
					mouseOnHeader = false;
					mouseOnGrip = false;
					updateCursor();
					// A redraw is needed only on entering the text zone, because the underline
					// depends on mouseOnText.
					redraw();
				}
			}
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		if (mouseOnText) {
			table.fireEventDoubleClick(this, toDisplay(e.x, e.y));
		}
	}

	public void mouseDown(MouseEvent e) {
		mouseDown = true;
		prevBounds = getBounds();
		prevLocation = getLocation();
	}

	/**
	 * Over the text, button 1 reports a click and any other button a right-click. Elsewhere, any
	 * bounds change, whether a move or a resize, is reported through fireEventResize.
	 */
	public void mouseUp(MouseEvent e) {
		mouseDown = false;
		if (mouseOnText) {
			if (e.button == 1) {
				table.fireEventClicked(this, toDisplay(e.x, e.y));
			} else {
				table.fireRightClickEvent(toDisplay(e.x, e.y));
			}
		} else {
			Rectangle bounds = getBounds();
			if (!bounds.equals(prevBounds)) {
				table.fireEventResize(this, bounds);
			}
		}
	}

}
