/*
 * Draws one event as a bar in a MultiDayEventTable and handles its mouse interaction. updateLayout
 * maps the event's start and end dates onto zero-based day columns of the table's date range. It
 * clips the dates to that range and records whether the event runs past either side, so painting
 * can add arrow markers. Painting fills the bar, marks unread events with a bold asterisk, and
 * writes the subject, prefixed with the formatted start date when the bar is clipped or spans
 * several days. Mouse movement switches between a text zone, which selects, opens or hovers the
 * event, and a thin edge zone, which moves the bar and reports the new bounds on release.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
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

public class MultiDayEventItem extends Canvas implements
		Comparable<MultiDayEventItem>, PaintListener, DisposeListener,
		MouseTrackListener, MouseMoveListener, MouseListener {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final long ROW_TIME = 30 * 60 * 1000L;
	private static final int TEXT_GAP = 2;
	int colStart;
	ICalendarEvent event;
	private Color colorBack;
	private Color colorText;
	boolean mouseOnText;
	private MultiDayEventTable table;
	private TextLayout textLayout;
	private TextStyle textStyle;
	private Cursor cursorHand;
	private Cursor cursorArrow;
	private Cursor cursorResize;
	private boolean mouseDown;
	private Cursor cursorMove;
	private Rectangle prevBounds;
	private Point prevLocation;
	private boolean mouseOnHeader;
	int colFinish;
	private boolean startBefore;
	private boolean endAfter;
	private Font unreadFont;

	public MultiDayEventItem(MultiDayEventTable table,
			ICalendarEvent calendarEvent, Color text, Color back) {
		super(table, SWT.NONE);
		this.table = table;
		this.colorBack = back;
		this.colorText = text;
		textLayout = new TextLayout(getDisplay());
		textStyle = new TextStyle(table.fontRegistry.get("subject"), colorText,
				colorBack);
		this.event = calendarEvent;
		cursorHand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		cursorArrow = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
		cursorResize = new Cursor(getDisplay(), SWT.CURSOR_SIZENS);
		cursorMove = new Cursor(getDisplay(), SWT.CURSOR_SIZEALL);
		this.addPaintListener(this);
		this.addDisposeListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);
		this.addMouseListener(this);
		updateLayout();
	}

	public void updateLayout() {
		Date start, finish;
		start = event.getStartingEventDate();
		finish = event.getEndingingEventDate();
		// Dates outside the table range are clipped to it, and the flags record the clipping for
		// the arrow markers and the label.
		if (start.before(table.startDate)) {
			start = table.startDate;
			startBefore = true;
		} else {
			startBefore = false;
		}
		if (finish.after(table.endDate)) {
			finish = table.endDate;
			endAfter = true;
		} else {
			endAfter = false;
		}
		// initialize column
		colStart = -1;
		long startMilli = start.getTime();
		long x = table.startDateMilli;
		while (x < table.endDateMilli && x <= startMilli) {
			x += DAY;
			colStart++;
		}
		// A finish exactly on a day boundary, such as midnight after the first day, counts into
		// the next column and gives colFinish 1.
		colFinish = -1;
		long finishMilli = finish.getTime();
		x = table.startDateMilli;
		while (x < table.endDateMilli && x <= finishMilli) {
			x += DAY;
			colFinish++;
		}
	}

	@Override
	public int compareTo(MultiDayEventItem o) {
		// Items are ordered by start column alone; items starting in the same column compare
		// equal.
		if (colStart > o.colStart) {
			return 1;
		} else if (colStart < o.colStart) {
			return -1;
		} else if (colStart == 0) {
			return 0;
		} else {
			return 0;
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect = this.getClientArea();
		gc.setBackground(colorBack);
		gc.fillRectangle(rect);
		// A left-pointing triangle between x 2 and 6 shows that the event began before the visible
		// range; the right edge mirrors it when endAfter is set.
		if (startBefore) {
			gc.setBackground(colorText);
			gc.fillPolygon(new int[] { 2, rect.height / 2, 6, 4, 6,
					rect.height - 4 });
		}
		if (endAfter) {
			gc.setBackground(colorText);
			gc.fillPolygon(new int[] { rect.width - 2, rect.height / 2,
					rect.width - 2 - 4, 4, rect.width - 2 - 4,
					rect.height - 4 });
		}
		// The asterisk's measured width shifts the subject right so the text does not overlap the
		// mark.
		int markReadWidth = 0;
		if (!event.isRead() && rect.width - 2 > 0) {
			String unreadSymbol = "*";
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			textLayout.setText(unreadSymbol);
			FontData f = FontUtil.getDefaultFontData(12, SWT.BOLD);
			// The bold Font is created on the first paint of an unread event and reused.
			if (unreadFont == null) {
				unreadFont = new Font(this.getDisplay(), f);
			}
			TextStyle style = new TextStyle(unreadFont,
					null, null);
			textLayout.setStyle(style, 0, 0);
			textLayout.setWidth(rect.width - 2);
			textLayout.draw(gc, rect.x + 2, rect.y + 2);
			Point extent = gc.textExtent(unreadSymbol);
			markReadWidth = extent.x;
		}

		textStyle.background = colorBack;
		if (mouseOnText) {
			textStyle.underline = true;
		} else {
			textStyle.underline = false;
		}

		// The text space excludes the 8 px arrow area when the event runs past the end (a 2 px gap
		// otherwise) and the mark width; with width 100, endAfter set and a 6 px mark, 86 px
		// remain.
		if (rect.width - (endAfter ? 8 : TEXT_GAP) - markReadWidth > 0) {

			String str = getText();
			textLayout.setText(str);
			textLayout.setStyle(textStyle, 0, str.length() - 1);
			int width = rect.width - (endAfter ? 8 : TEXT_GAP);
			textLayout.setWidth(width - markReadWidth);
			int x = startBefore ? 8 : TEXT_GAP;
			textLayout.draw(gc, x + markReadWidth, rect.y + TEXT_GAP);
		}

	}

	private String getText() {
		// A one-day event fully inside the range shows its plain subject; any other event shows
		// "(start) subject", with the start formatted by the table's dateFormat.
		if ((colStart == colFinish) && !endAfter && !startBefore) {
			return event.getSubject();
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			sb.append(table.dateFormat.format(event.getStartingEventDate()));
			sb.append(") ");
			sb.append(event.getSubject());
			return sb.toString();
		}
	}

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

	/**
	 * update cursor depending on mouse position
	 */
	private void updateCursor() {
		// The cursor is left unchanged while a button is held, so a drag keeps its cursor.
		if (!mouseDown) {
			if (mouseOnText) {
				this.setCursor(cursorHand);
			} else if (mouseOnHeader) {
				this.setCursor(cursorMove);
			}
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {
		mouseOnText = false;
		mouseOnHeader = false;
		this.redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		if (mouseOnText) {
			table.fireEventHover(this, this.toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point size = getSize();
		if (mouseDown) {
			// The bar moves only while the button is held and the pointer was last in the edge
			// zone of a resizable event; it is placed at the pointer with the table's cell width
			// less 3 and a height of 17.
			if (!mouseOnText && event.canResize() && mouseOnHeader) {
				// We are resizing. This is just show. Change visual
				// only.
				Point p = this.toDisplay(new Point(e.x, e.y));
				table.toEvent(p);
				if (!this.getLocation().equals(p)) {
					this.setBounds(p.x, p.y, table.cellWidth - 3, 17);
				}
			}
		} else if (e.y >= size.y - 2 || e.y < 2) { // on top or bottom edge
			if (event.canResize() && !mouseOnHeader) {
				mouseOnHeader = true;
				mouseOnText = false;
				updateCursor();
			}
		} else {
			if (!mouseOnText) {
				mouseOnText = true;
				mouseOnHeader = false;
				updateCursor();
				this.redraw();
			}
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (mouseOnText) {
			table.fireEventDoubleClick(this, this.toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		mouseDown = true;
		// The bounds at press time are compared on release, and a release outside the text zone
		// reports a resize only if the bar's bounds changed.
		prevBounds = getBounds();
		prevLocation = getLocation();
	}

	@Override
	public void mouseUp(MouseEvent e) {
		mouseDown = false;
		if (mouseOnText) {
			if (e.button == 1) {// left Click
				table.fireEventClicked(this, this.toDisplay(e.x, e.y));
			} else {
				table.fireRightClickEvent(this.toDisplay(e.x, e.y));
			}
		} else {
			Rectangle bounds2 = getBounds();
			if (!bounds2.equals(prevBounds)) {
				table.fireEventResize(this, bounds2);
			}
		}
	}

}
