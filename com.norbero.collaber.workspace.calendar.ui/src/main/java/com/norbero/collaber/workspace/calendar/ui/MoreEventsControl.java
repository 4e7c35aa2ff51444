/*
 * Paints the pop-up list of a day's events: a light header band with the date, a white body, and a
 * vertical stack of MoreEventItem children, one for each event added through addEvents. The stack
 * is laid out while painting, not by the GridLayout, and each child gets the full width and
 * EVENT_HEIGHT, placed below the header. Items report mouse actions through the fire methods,
 * which pass the item's event to every registered EventTableListener. setDate must be called
 * before the first paint, because painting formats that date.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.util.FontUtil;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MoreEventsControl extends Canvas implements PaintListener,
		DisposeListener {
	private Color colorHeader;
	private Date date;
	private Color colorTextHeader;
	private Color colorBack;
	/**
	 * Shared with MoreEventsWindow, which sizes its shell from this value and EVENT_HEIGHT.
	 */
	static final int HEADER_HEIGHT = 18;
	private static final int TEXT_GAP = 3;
	public static final int EVENT_HEIGHT = 20;
	/**
	 * Holds the "subject" font that each MoreEventItem looks up when it is created.
	 */
	FontRegistry fontRegistry;
	private ListenerList listeners = new ListenerList();

	public MoreEventsControl(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		fontRegistry = new FontRegistry(this.getDisplay());
		fontRegistry.put("subject",
				new FontData[] { FontUtil.getDefaultFontData(8, SWT.NORMAL) });
		GridLayout layout = new GridLayout();
		layout.marginHeight = HEADER_HEIGHT;
		super.setLayout(layout);
		colorHeader = new Color(getDisplay(), new RGB(232, 238, 247));
		colorTextHeader = new Color(getDisplay(), new RGB(106, 106, 107));
		colorBack = new Color(getDisplay(), new RGB(255, 255, 255));
		this.addPaintListener(this);
		this.addDisposeListener(this);
	}

	/**
	 * Set current date
	 * 
	 * @param date
	 */
	public void setDate(Date date) {
		this.date = date;
		layout(); // layout
		redraw();
	}

	@Override
	public void paintControl(PaintEvent e) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The header shows the full month name and a two-digit day, for example "March 05".
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
		GC gc = e.gc;
		Point pt = getSize();
		// Draw Background Text
		{
			gc.setBackground(colorHeader);
			gc.fillRectangle(0, 0, pt.x, HEADER_HEIGHT);
			gc.setForeground(colorTextHeader);
			String str = sdf.format(cal.getTime());
			gc.drawText(str, TEXT_GAP, TEXT_GAP);
		}
		// Second Rectangle
		{
			gc.setBackground(colorBack);
			gc.fillRectangle(0, HEADER_HEIGHT, pt.x, pt.y - HEADER_HEIGHT);
		}
		// Every child is treated as a MoreEventItem; System.arraycopy throws ArrayStoreException
		// if any other control type has been added.
		Control[] controls = getChildren();
		MoreEventItem[] children = new MoreEventItem[controls.length];
		System.arraycopy(controls, 0, children, 0, children.length);
		int index = 0;
		for (MoreEventItem eventItem : children) {
			gc.setBackground(new Color(eventItem.getDisplay(),
					eventItem.bgColor));
			// Row i starts below the header at 18 + i*20, so the third item (index 2) sits at y=58
			// and spans y 58 to 78.
			int y = (index * EVENT_HEIGHT) + HEADER_HEIGHT;
			eventItem.setBounds(0, y, pt.x, EVENT_HEIGHT);

			index++;
		}

	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// The three colours made in the constructor belong to this control and are released with
		// it.
		colorTextHeader.dispose();
		colorHeader.dispose();
		colorBack.dispose();
		this.removePaintListener(this);
	}

	public void addEvents(ICalendarEvent ev, RGB rgb) {
		new MoreEventItem(this, SWT.NONE, ev, rgb);
	}

	public void addEventTableListener(EventTableListener eventTableListener) {
		listeners.add(eventTableListener);
	}

	public void removeEventTableListener(EventTableListener eventTableListener) {
		listeners.remove(eventTableListener);
	}

	/**
	 * The click point is not passed on; listeners receive only the selected event.
	 */
	public void fireEventClicked(MoreEventItem eventItem, Point p) {
		// The loop runs over the array returned by the ListenerList, so each notification covers
		// the listeners registered at the moment it fires.
		Object[] list = listeners.getListeners();
		for (Object object : list) {
			EventTableListener listener = (EventTableListener) object;
			listener.eventSelected(eventItem.event);
		}
	}

	public void fireEventHover(MoreEventItem eventItem, Point p) {
		Object[] list = listeners.getListeners();
		for (Object object : list) {
			EventTableListener listener = (EventTableListener) object;
			listener.eventHover(eventItem.event, p);
		}
	}

	public void fireEventDoubleClick(MoreEventItem eventItem, Point p) {
		Object[] list = listeners.getListeners();
		for (Object object : list) {
			EventTableListener listener = (EventTableListener) object;
			listener.eventDoubleClick(eventItem.event, p);
		}
	}

	public void fireRightClickEvent(Point p) {
		Object[] list = listeners.getListeners();
		for (Object object : list) {
			EventTableListener listener = (EventTableListener) object;
			listener.rightClickEvent(p);
		}
	}

}
