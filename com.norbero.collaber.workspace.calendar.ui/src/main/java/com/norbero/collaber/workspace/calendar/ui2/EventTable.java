/*
 * Paints an empty day grid for a calendar: a shaded time column at the left, a pair of vertical
 * lines before each day column, and alternating dotted and solid horizontal lines every
 * CELL_HEIGHT pixels. It sets its own layout once and frees its four colors when disposed.
 */
package com.norbero.collaber.workspace.calendar.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class EventTable extends Canvas implements DisposeListener,
		PaintListener {

	private static final int TIME_LINE_WIDTH = 40;
	private static final int LINE_WIDTH = 1;
	private static final int CELL_HEIGHT = 20;
	private Color colorBack;
	private Color colorLines;
	private Color colorText;
	private Color colorTimeLine;
	private int noDays;

	public EventTable(Composite parent, int style) {
		super(parent, style);
		// super.setLayout is called directly because this class overrides setLayout to do nothing,
		// so any layout set later is ignored.
		super.setLayout(new EventTableLayout());
		this.addDisposeListener(this);
		this.addPaintListener(this);

		colorBack = new Color(getDisplay(), new RGB(255, 255, 255));
		colorLines = new Color(getDisplay(), new RGB(221, 221, 221));
		colorText = new Color(getDisplay(), new RGB(68, 102, 136));
		colorTimeLine = new Color(getDisplay(), new RGB(232, 238, 247));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return null;
	}

	@Override
	public void setLayout(Layout layout) {
	}

	public void widgetDisposed(DisposeEvent e) {
		this.colorBack.dispose();
		this.colorLines.dispose();
		this.colorText.dispose();
		this.colorTimeLine.dispose();
	}

	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Point size = getSize();
		gc.setBackground(colorBack);
		gc.fillRectangle(0, 0, size.x, size.y);
		gc.setBackground(colorTimeLine);
		gc.fillRectangle(0, 0, TIME_LINE_WIDTH, size.y);

		gc.setForeground(colorLines);
		int x = TIME_LINE_WIDTH + LINE_WIDTH;
		// Day columns share the width to the right of the time column equally. For example, 740
		// pixels over 7 days gives cellWidth 100, so line pairs start at x 41, 142 and 243; with
		// zero days no columns are drawn.
		int cellWidth = noDays > 0 ? (size.x - TIME_LINE_WIDTH) / noDays : 0;
		for (int day = 0; day < noDays; day++) {
			gc.drawLine(x, 0, x, size.y);
			gc.drawLine(x + 2, 0, x + 2, size.y);
			x = x + cellWidth + LINE_WIDTH;
		}

		gc.setLineStyle(SWT.LINE_DOT);
		// Dotted lines fall on odd multiples of CELL_HEIGHT (20, 60, up to 940) and solid ones on
		// even multiples (40, 80, up to 920).
		for (int line = 1; line < 48; line = line + 2) {
			gc.drawLine(0, line * CELL_HEIGHT, size.y, line * CELL_HEIGHT);
		}
		gc.setLineStyle(SWT.LINE_SOLID);
		for (int line = 2; line < 47; line = line + 2) {
			gc.drawLine(0, line * CELL_HEIGHT, size.y, line * CELL_HEIGHT);
		}

	}

}
