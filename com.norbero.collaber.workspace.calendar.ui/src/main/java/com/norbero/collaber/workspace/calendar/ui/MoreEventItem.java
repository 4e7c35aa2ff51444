/*
 * Draws one event as a clickable row in MoreEventsControl's list: a bordered box filled with the
 * event's colour and the event's subject text, underlined while the pointer is over it. The parent
 * control places each row when it paints. It also provides the "subject" font through its
 * registry, so an item must be created with a MoreEventsControl whose registry holds that key.
 * Clicks and double-clicks are converted to display coordinates and passed to the parent's fire
 * methods, which notify the registered listeners.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.workspace.calendar.ICalendarEvent;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;

public class MoreEventItem extends Canvas implements PaintListener,
		Comparable<MoreEventItem>, MouseListener, MouseMoveListener,
		MouseTrackListener, DisposeListener {
	private static final int PADING = 5;
	private static final int TEXT_GAP = 5;
	ICalendarEvent event;
	/**
	 * Event colour for this row; MoreEventsControl also reads it while painting.
	 */
	RGB bgColor;
	private TextLayout textLayout;
	private TextStyle textStyle;
	private boolean mouseOnText;
	private Cursor cursorHand;
	private Color background;
	private MoreEventsControl control;

	public MoreEventItem(MoreEventsControl control, int style,
			ICalendarEvent event, RGB rgb) {
		super(control, style);
		this.control = control;
		this.event = event;
		this.bgColor = rgb;
		textLayout = new TextLayout(getDisplay());
		textStyle = new TextStyle(control.fontRegistry.get("subject"), null,
				null);
		cursorHand = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		this.addPaintListener(this);
		this.addMouseListener(this);
		this.addMouseMoveListener(this);
		this.addMouseTrackListener(this);
		this.addDisposeListener(this);

	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		control.fireEventDoubleClick(this, this.toDisplay(e.x, e.y));
	}

	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Any button release selects the event, and any button other than the first also raises
		// the right-click notification, so a right click fires both.
		control.fireEventClicked(this, this.toDisplay(e.x, e.y));
		if (e.button != 1) {
			control.fireRightClickEvent(this.toDisplay(e.x, e.y));
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		// Each move sets the hand cursor and repaints, so the underline flagged on enter appears.
		this.setCursor(cursorHand);
		this.redraw();
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		cursorHand.dispose();
		if (background != null) {
			background.dispose();
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect = this.getClientArea();
		// The Color is created on the first paint and disposed with the item.
		if (background == null) {
			background = new Color(e.display, bgColor);
		}
		this.setBackground(background);
		Point size = this.getSize();
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);

		if (mouseOnText) {
			textStyle.underline = true;
		} else {
			textStyle.underline = false;
		}
		// Text is drawn only when the client area is wider than the padding; the wrap width is the
		// client width minus PADING, so 200 px leaves 195.
		if (rect.width - PADING > 0) {

			String str = event.getSubject();
			textLayout.setText(str);
			textLayout.setStyle(textStyle, 0, str.length() - 1);
			textLayout.setWidth(rect.width - PADING);
			textLayout.draw(gc, rect.x + TEXT_GAP, rect.y + TEXT_GAP);
		}

	}

	@Override
	public int compareTo(MoreEventItem o) {
		return 0;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		// Only sets the flag; the underline shows on the next repaint, which mouseMove requests.
		mouseOnText = true;
	}

	@Override
	public void mouseExit(MouseEvent e) {
		mouseOnText = false;
		this.redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {

	}

}
