/*
 * Paints a strip of day labels across the top of a calendar view, with two child tables stacked
 * below it: a multi-day event table in a margined composite and an event table inside a scrolled
 * composite. Events, listeners, the time format and updates pass through this class to the top
 * table, the bottom one or both. setDate must run before the first paint, because painting reads
 * the day count, start date and label format that it sets.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TableViewCalendarControl extends Canvas implements
		PaintListener, DisposeListener, MouseListener, MouseMoveListener {

	private static final int HEADER_HEIGHT = 18;
	private MultiDayEventTable top;
	private EventTable bottom;
	private Color colorBack;
	private Color colorText;
	private Color colorTodayBorder;
	private Color colorBackToday;
	private int nDays;
	private Date start;
	private SimpleDateFormat format;
	private TextLayout textLayout;
	private TextStyle textStyle;
	private Font dateFont;
	private Font dateFontBold;
	/**
	 * Index of the day label under the pointer, or -1 when the pointer is outside the label strip;
	 * paintControl underlines that label.
	 */
	private int mouseOnIndex = -1;
	/**
	 * Pixel width of one day label. It is recomputed on each paint, and mouseMove reuses it to
	 * turn an x position into a day index.
	 */
	private int width;
	private Cursor cursorHand;
	private Cursor cursorArrow;

	public TableViewCalendarControl(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		GridLayout layout = new GridLayout(1, false);
		// The top margin keeps HEADER_HEIGHT pixels above the child tables free for the labels
		// drawn in paintControl.
		layout.marginTop = HEADER_HEIGHT;
		colorBack = new Color(getDisplay(), new RGB(195, 217, 255));
		colorText = new Color(getDisplay(), new RGB(0, 0, 204));
		colorBackToday = new Color(getDisplay(), new RGB(136, 170, 204));
		colorTodayBorder = new Color(getDisplay(), new RGB(103, 134, 167));

		setBackground(colorBack);
		setLayout(layout);

		Composite compTop = new Composite(this, SWT.NONE);
		GridLayout topLayout = new GridLayout(1, false);
		topLayout.marginLeft = 35;
		topLayout.marginRight = 15;
		topLayout.marginHeight = 0;
		compTop.setLayout(topLayout);
		compTop.setBackground(colorBack);
		compTop.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		top = new MultiDayEventTable(this, compTop, SWT.BORDER);
		GridData topData = new GridData(SWT.FILL, SWT.FILL, true, false);
		top.setLayoutData(topData);

		ScrolledComposite scroll = new ScrolledComposite(this, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		bottom = new EventTable(scroll, SWT.NONE);
		GridData bottomData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scroll.setLayoutData(bottomData);
		scroll.setContent(bottom);
		scroll.setExpandHorizontal(true);
		// Only the width follows the viewport, so the bottom table keeps its own height and
		// scrolls vertically when it is taller.
		scroll.setExpandVertical(false);
		scroll.setMinWidth(0);
		scroll.setMinHeight(0);

		addPaintListener(this);
		addDisposeListener(this);

		textLayout = new TextLayout(getDisplay());
		dateFont = FontUtil.getDefaultFont();
		dateFontBold = FontUtil.getDefaultBoldFont();
		textLayout.setAlignment(SWT.CENTER);
		textStyle = new TextStyle(dateFont, colorText, colorBack);

		cursorHand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		cursorArrow = new Cursor(getDisplay(), SWT.CURSOR_ARROW);

		addMouseListener(this);
		addMouseMoveListener(this);
	}

	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		// This local start is the pixel x of the first label and shadows the start date field. For
		// example, a top table 700 pixels wide with nDays 7 gives width 100, so labels are drawn
		// at x 45, 145, 245 and so on.
		int start = 45;
		Rectangle rect = getClientArea();
		width = top.getSize().x / nDays;
		gc.setBackground(colorBack);
		gc.fillRectangle(rect);
		for (int x = 0; x < nDays; x++) {
			textStyle.background = colorBack;
			// The underline appears only when more than one day is shown, which matches the hand
			// cursor rule in mouseMove.
			if (mouseOnIndex == x && nDays > 1) {
				textStyle.underline = true;
			} else {
				textStyle.underline = false;
			}
			if (rect.width > 0) {
				String str = getText(x);
				textLayout.setText(str);
				// TextLayout style ranges have an inclusive end, so 0 to length minus one styles
				// the whole label.
				textLayout.setStyle(textStyle, 0, str.length() - 1);
				textLayout.setWidth(this.width);
				textLayout.draw(gc, start, 3);
			}
			start += this.width;
		}
	}

	/**
	 * Adds x days to the start date through Calendar, so month and year rollovers are handled,
	 * then formats the result with the pattern chosen in setDate.
	 */
	private String getText(int x) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.start);
		cal.add(Calendar.DATE, x);
		return format.format(cal.getTime());
	}

	/**
	 * With more than one day, labels show the short weekday plus month/day; with a single day they
	 * show the full weekday name.
	 */
	public void setDate(Date time, int nDays) {
		this.nDays = nDays;
		this.start = time;
		this.bottom.setDate(time, nDays);
		this.top.setDate(time, nDays);
		if (this.nDays > 1) {
			format = new SimpleDateFormat("EEE M/d");
		} else {
			format = new SimpleDateFormat("EEEE");
		}
		redraw();
	}

	public void addEvents(ICalendarEvent[] events, RGB color, RGB otherColor) {
		this.bottom.addEvents(events, color, otherColor);
	}

	public void addMultiDayEvents(ICalendarEvent[] events, RGB color,
			RGB otherColor) {
		this.top.addEvents(events, color, otherColor);
	}

	public void addEventTableListener(EventTableListener eventTableListener) {
		this.bottom.addEventTableListener(eventTableListener);
		this.top.addEventTableListener(eventTableListener);
	}

	/**
	 * All-day and multi-day events are held by the top table and the rest by the bottom one, so an
	 * update goes only to the table that holds the event.
	 */
	public void updateEvent(ICalendarEvent event) {
		if (event.isAllDayEvent() || event.isMultiDayEvent()) {
			top.updateEvent(event);
		} else {
			bottom.updateEvent(event);
		}
	}

	/**
	 * Only the colors, cursors and text layout created here are disposed; the fonts come from FontUtil and are
	 * left alone.
	 */
	public void widgetDisposed(DisposeEvent e) {
		this.colorBack.dispose();
		this.colorText.dispose();
		this.colorBackToday.dispose();
		this.colorTodayBorder.dispose();
		this.cursorArrow.dispose();
		this.cursorHand.dispose();
		this.textLayout.dispose();
	}

	/**
	 * Removes events from the bottom table only; multi-day events must be removed through
	 * deleteMultiDayEvents.
	 */
	public void deleteEvents(ICalendarEvent[] calendarEvents) {
		bottom.deleteEvents(calendarEvents);
	}

	public void deleteMultiDayEvents(ICalendarEvent[] calendarEvents) {
		top.deleteEvents(calendarEvents);
	}

	public void setTimeFormat(int format) {
		bottom.setTimeFormat(format);
		top.setTimeFormat(format);
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * With width 100, e.x 260 gives (260 - 45) / 100 = 2, the third label, while any y outside 5
	 * to 18 gives -1.
	 */
	public void mouseMove(MouseEvent e) {
		int x = e.x - 45;
		x /= width;
		if (e.y < 5 || e.y > 18) {
			x = -1;
		}
		if (mouseOnIndex != x) {
			// The old label area is repainted before the index changes and the new one after, so
			// the previous underline is cleared and the new one is drawn.
			redraw(45 + (mouseOnIndex * width), 0, width, HEADER_HEIGHT, false);
			mouseOnIndex = x;
			redraw(45 + (mouseOnIndex * width), 0, width, HEADER_HEIGHT, false);
			// The hand cursor shows only over a valid label when several days are on view; a
			// single-day view always keeps the arrow.
			if (mouseOnIndex >= 0 && mouseOnIndex < nDays && nDays > 1) {
				setCursor(cursorHand);
			} else {
				setCursor(cursorArrow);
			}
		}
	}
}
